/*
 * Wraps another RequestBody and forwards its content type and length. Its bytes pass through a
 * counting sink, so the listener gets a 0 to 100 percentage while OkHttp writes the upload.
 */
package club.daltelio.ui.sns.publish.picker;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
	private final RequestBody body;
	private final FileUploader.UploadListener listener;
    private BufferedSink bufferedSink;

	public ProgressRequestBody(RequestBody body, FileUploader.UploadListener listener) {
		this.body = body;
		this.listener = listener;
	}

	@Override
	public MediaType contentType() {
		return body.contentType();
	}

	@Override
	public long contentLength() throws IOException {
    	return body.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		// Each writeTo builds a new counting wrapper, so a body that is written again starts
		// counting from zero.
		bufferedSink = Okio.buffer(wrapSink(sink));
		body.writeTo(bufferedSink);
		// Flushing pushes bytes still held in the wrapper's buffer through the counting sink
		// before returning; without it the tail would neither reach the real sink nor be reported.
		bufferedSink.flush();
	}

	private Sink wrapSink(Sink sink) {
		return new ForwardingSink(sink) {
			private long bytesWritten;
			private long totalLength;

			@Override
			public void write(Buffer buffer, long byteCount) throws IOException {
				super.write(buffer, byteCount);
				// Length is read lazily on the first chunk. With 1000 bytes in total and 250
				// written, 250*100/1000 gives 25; integer division truncates, so 100 appears only
				// after the last byte.
				if (totalLength == 0) {
					// first write for totalLength
					totalLength = contentLength();
				}
				// accumulate the bytes written so far
				bytesWritten += byteCount;
				// calculate upload progress
				int progress = (int) (bytesWritten * 100 / totalLength);
				if (listener != null) {
					listener.onProgress(progress);
				}
			}
		};
	}
}
