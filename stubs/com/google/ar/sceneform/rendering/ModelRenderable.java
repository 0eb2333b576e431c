// Stands in for Sceneform's com.google.ar.sceneform.rendering.ModelRenderable. There is no
// renderer: a model is the bytes of its source, read on the main thread after build() returns;
// a missing or empty source fails the future, as a load failure does in Sceneform.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable {
	/**
	 * Only the bytes are kept and never parsed, so any non-empty stream succeeds, even one
	 * Sceneform would reject.
	 */
	private final byte[] data;

	private ModelRenderable(byte[] data) {
		this.data = data;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		private Callable<InputStream> source;

		public Builder setSource(Context context, int resourceId) {
			source = () -> context.getResources().openRawResource(resourceId);
			return this;
		}

		public Builder setSource(Context context, Callable<InputStream> inputStreamCreator) {
			source = inputStreamCreator;
			return this;
		}

		public CompletableFuture<ModelRenderable> build() {
			CompletableFuture<ModelRenderable> future = new CompletableFuture<>();
			new Handler(Looper.getMainLooper()).post(() -> {
				try (InputStream in = source.call()) {
					byte[] data = in.readAllBytes();
					if (data.length == 0) {
						throw new IOException("Empty model");
					}
					future.complete(new ModelRenderable(data));
				} catch (Exception e) {
					future.completeExceptionally(e);
				}
			});
			return future;
		}
	}
}
