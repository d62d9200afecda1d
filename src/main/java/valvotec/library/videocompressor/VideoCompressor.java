/*
 * Runs a video conversion on an Android AsyncTask and reports its lifecycle to an optional
 * listener on the main thread. compress builds a task with a fixed quality of 3, starts it with
 * the input and output paths, and returns the running task. doInBackground hands both paths to the
 * VideoController singleton, whose progress callbacks are republished to onProgressUpdate.
 * onPreExecute and onPostExecute turn into onStart and then onSuccess or onFailure; a null
 * listener silently skips every callback.
 */
package valvotec.library.videocompressor;

import android.os.AsyncTask;

public class VideoCompressor {

    public static CompressionTask compress(String inputFile, String outputFile, CompressionListener listener) {
        CompressionTask task = new CompressionTask(listener,3);
        // The argument order matters: doInBackground reads the input path from paths[0] and the
        // output path from paths[1].
        task.execute(inputFile, outputFile);
        return task;
    }

    public interface CompressionListener {
        void onStart();

        void onSuccess();

        void onFailure();

        void onProgress(float percent);
    }

    public static class CompressionTask extends AsyncTask<String, Float, Boolean> {

        private CompressionListener listener;
        private int quality;

        public CompressionTask(CompressionListener listener, int quality) {
            this.listener = listener;
            this.quality = quality;
        }

        @Override
        protected Boolean doInBackground(String... paths) {
            VideoController videoController = VideoController.getInstance();
            return videoController.convertVideo(paths[0], paths[1], quality, new VideoController.ProgressListener() {
                @Override
                public void onProgress(float percent) {
                    // publishProgress is called on the worker thread, and AsyncTask delivers the
                    // value to onProgressUpdate on the main thread, so listener.onProgress may
                    // touch views.
                    publishProgress(percent);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);

            if (listener != null) {
                listener.onProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean isCompressed) {
            super.onPostExecute(isCompressed);

            if (listener != null) {
                if (isCompressed)
                    listener.onSuccess();
                else
                    listener.onFailure();
            }
        }
    }

}
