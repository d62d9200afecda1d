/*
 * Stand-in for Link Preview (com.leocardz:link-preview, not served by any registry here): fetches a
 * page off the main thread and reads its title, description and images from the HTML (Open Graph
 * tags first, then the title element, the description meta tag and img elements). The callback
 * runs on the main thread.
 */
package com.leocardz.link.preview.library;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextCrawler {
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();
    private static final int MAX_BYTES = 512 * 1024;
    private final Handler main = new Handler(Looper.getMainLooper());

    public void makePreview(final LinkPreviewCallback callback, final String url) {
        callback.onLoading();
        WORKER.execute(() -> {
            final SourceContent content = new SourceContent();
            content.setUrl(url);
            try {
                read(fetch(url), url, content);
            } catch (Exception e) {
                content.setSuccess(false);
            }
            main.post(() -> callback.onLoaded(content, !content.isSuccess()));
        });
    }

    private static String fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setInstanceFollowRedirects(true);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0 && out.size() < MAX_BYTES) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    static void read(String html, String pageUrl, SourceContent content) throws Exception {
        String title = meta(html, "og:title");
        if (title.isEmpty()) title = first(html, "<title[^>]*>(.*?)</title>");
        String description = meta(html, "og:description");
        if (description.isEmpty()) description = meta(html, "description");
        content.setTitle(title);
        content.setDescription(description);
        String image = meta(html, "og:image");
        if (!image.isEmpty()) content.getImages().add(new URL(new URL(pageUrl), image).toString());
        Matcher img = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE).matcher(html);
        while (img.find()) {
            String src = new URL(new URL(pageUrl), img.group(1)).toString();
            if (!content.getImages().contains(src)) content.getImages().add(src);
        }
        content.setSuccess(!title.isEmpty() || !description.isEmpty() || !content.getImages().isEmpty());
    }

    /** The content of <meta property|name="key" content="...">, either attribute order. */
    private static String meta(String html, String key) {
        String k = Pattern.quote(key);
        String value = first(html, "<meta[^>]+(?:property|name)\\s*=\\s*[\"']" + k + "[\"'][^>]*content\\s*=\\s*[\"']([^\"']*)[\"']");
        return value.isEmpty() ? first(html, "<meta[^>]+content\\s*=\\s*[\"']([^\"']*)[\"'][^>]*(?:property|name)\\s*=\\s*[\"']" + k + "[\"']") : value;
    }

    private static String first(String html, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
        return m.find() ? Html.fromHtml(m.group(1).trim(), Html.FROM_HTML_MODE_LEGACY).toString().trim() : "";
    }
}
