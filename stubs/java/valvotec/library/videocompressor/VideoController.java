package valvotec.library.videocompressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * STAND-IN for the video transcoder that VideoCompressor drives (a MediaCodec re-encoder, which
 * can't run here). It does not re-encode: it copies the source to the destination unchanged,
 * reporting progress as it goes, so the upload that follows works on a real file.
 */
public final class VideoController {

    public interface ProgressListener {
        void onProgress(float percent);
    }

    private static final VideoController INSTANCE = new VideoController();

    private VideoController() {
    }

    public static VideoController getInstance() {
        return INSTANCE;
    }

    /** Copies sourcePath to destinationPath; quality is ignored. False when the copy fails. */
    public boolean convertVideo(String sourcePath, String destinationPath, int quality, ProgressListener listener) {
        File source = new File(sourcePath);
        long total = Math.max(1, source.length());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destinationPath)) {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (listener != null) listener.onProgress(100f * done / total);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
