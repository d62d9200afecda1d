/*
 * Collects the files of a new post for upload. Picked media that have a path come first, then
 * every attached document; each is keyed "files" plus a running index, with a matching Media entry
 * added in the same order. When at least one file is found, it calls the hub's uploadPostMedias
 * with the post id, both collections, the dialog and the file count.
 */
package app.selfservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import valvotec.model.Media;

import network.FileData;

class MediaUploadTask implements Runnable {

    final PostSubmitListener submitListener;
    final String postId;

    MediaUploadTask(PostSubmitListener submitListener, String postId) {
        this.submitListener = submitListener;
        this.postId = postId;
    }

    @Override
    public void run() {
        final Map<String, FileData> files = new HashMap<>();
        final List<Media> medias = new ArrayList<>();
        int counter = 0;

        // Media entries are keyed by the count of added files, so a null path is skipped without
        // leaving a gap in the keys; counter counts only added files.
        for (int i = 0; i < submitListener.media.size(); i++) {
            if (submitListener.hub.mediaPaths.get(i) != null) {
                counter++;
                medias.add((Media) submitListener.media.get(i));
                files.put("files" + (counter - 1), new FileData(((Media) submitListener.media.get(i)).getMimeType(), submitListener.hub.mediaPaths.get(i)));
            }
        }

        // Documents continue the numbering. With mediaPaths [a, null, c] and one document d, the
        // keys are files0, files1 and files2, and counter ends at 3.
        for (int i = 0; i < submitListener.hub.documentPaths.size(); i++) {
            Media media = new Media();
            media.setDocumentName(submitListener.hub.documentPaths.get(i).substring(submitListener.hub.documentPaths.get(i).lastIndexOf("/")));
            media.setMimeType(submitListener.hub.documentMimeTypes.get(i));
            media.setFilePath(submitListener.hub.documentPaths.get(i));
            medias.add(media);
            files.put("files" + counter, new FileData(submitListener.hub.documentMimeTypes.get(i), submitListener.hub.documentPaths.get(i)));
            counter++;
        }
        if (files.size() > 0) {
            submitListener.hub.uploadPostMedias(postId, medias, files, submitListener.dialog, counter);
        }
    }

}
