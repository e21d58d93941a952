// Stand-in for the KSY streamer SDK's KSYStreamerConfig (stubs/): push settings; only the push URL matters
// without a camera and encoder.
package com.ralviria.recordlib.service.core;

public class KSYStreamerConfig {
	private final String url;

	private KSYStreamerConfig(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public static class Builder {
		private String url;

		public Builder setmUrl(String url) {
			this.url = url;
			return this;
		}

		/**
		 * These setters ignore their argument and only return the builder; the SDK's builder keeps
		 * these values for encoding.
		 */
		public Builder setFrameRate(int fps) {
			return this;
		}

		public Builder setInitVideoBitrate(int kbps) {
			return this;
		}

		public Builder setMaxVideoBitrate(int kbps) {
			return this;
		}

		public Builder setMinVideoBitrate(int kbps) {
			return this;
		}

		public Builder setAudioBitrate(int kbps) {
			return this;
		}

		public Builder setVideoResolution(int resolution) {
			return this;
		}

		public Builder setDefaultLandscape(boolean landscape) {
			return this;
		}

		public Builder setTimeSecond(String seconds) {
			return this;
		}

		public KSYStreamerConfig build() {
			return new KSYStreamerConfig(url);
		}
	}
}
