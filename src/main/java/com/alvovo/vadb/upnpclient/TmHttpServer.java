/*
 * An HTTP server that maps each request path directly to a file path. It answers with 404 when no
 * readable file is there. Otherwise it sends the whole file with 200, or a single byte range with
 * 206, and uses the library's MIME lookup by file name.
 */
package com.alvovo.vadb.upnpclient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves this phone's media files to renderers and other control points. The URLs the content
 * directory and the screens hand out are http://ip:port/ followed by the file's absolute path,
 * so the request path is the file. A range request gets that part of the file.
 */
public class TmHttpServer extends NanoHTTPD {

    /** Starts serving at once; an IOException when the port is taken. */
    public TmHttpServer(int port) throws IOException {
        super(port);
        // The second argument makes the listener thread a daemon, so it does not keep the process
        // alive.
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    @Override
    public Response serve(IHTTPSession session) {
        // The URI is used as an absolute path, so any file this process can read can be requested.
        File file = new File(session.getUri());
        if (!file.isFile() || !file.canRead()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        String mime = getMimeTypeForFile(file.getName());
        long length = file.length();
        long start = 0;
        long end = length - 1;
        String range = session.getHeaders().get("range");
        // Any Range header without the "bytes=" prefix is ignored, and the whole file is sent with
        // 200.
        boolean partial = range != null && range.startsWith("bytes=");
        try {
            if (partial) {
                // The limit -1 keeps a trailing empty bound: "bytes=100-" splits to ["100", ""].
                String[] bounds = range.substring("bytes=".length()).split("-", -1);
                if (bounds[0].length() > 0) {
                    start = Long.parseLong(bounds[0].trim());
                    if (bounds.length > 1 && bounds[1].trim().length() > 0) {
                        // An end past the file is clamped. For a 1000-byte file, "bytes=100-5000"
                        // serves 100-999, 900 bytes.
                        end = Math.min(Long.parseLong(bounds[1].trim()), end);
                    }
                } else {
                    // A suffix range counts from the end: "bytes=-200" on 1000 bytes gives
                    // 800-999, and "bytes=-2000" starts at 0. "bytes=-" throws
                    // NumberFormatException and yields 400.
                    start = Math.max(0, length - Long.parseLong(bounds[1].trim()));
                }
                // Covers a start past the end, such as "bytes=1500-" on 1000 bytes, and any range
                // on an empty file, where end is -1.
                if (start > end) {
                    Response unsatisfiable = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                    unsatisfiable.addHeader("Content-Range", "bytes */" + length);
                    return unsatisfiable;
                }
            }
            FileInputStream in = new FileInputStream(file);
            in.skip(start);
            // The length is inclusive: 800-999 gives 200 bytes. A full empty file gives 0 - 0 + 1
            // - 1 = 0.
            Response response = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                    mime, in, end - start + 1);
            response.addHeader("Accept-Ranges", "bytes");
            if (partial) {
                response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
            return response;
        } catch (NumberFormatException e) {
            // Also the answer to multi-range requests: "bytes=0-1,5-6" splits into "1,5", which
            // fails to parse.
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "bad range");
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
