/*
 * Replacement of the support library's ScriptIntrinsicBlur: a Gaussian blur of the input
 * allocation into the output, computed in Java as two separable passes.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur extends BaseObj {
	private float radius = 5f;
	private Allocation input;

	/**
	 * Both arguments are ignored in this stub, while the support library rejects an element that
	 * is not 8-bit one- or four-channel.
	 */
	public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
		return new ScriptIntrinsicBlur();
	}

	public void setRadius(float radius) {
		if (radius <= 0 || radius > 25) {
			throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
		}
		this.radius = radius;
	}

	public void setInput(Allocation input) {
		this.input = input;
	}

	/**
	 * The blur runs here, on the caller's thread, before this returns; the library queues it on
	 * the RenderScript context instead.
	 */
	public void forEach(Allocation output) {
		int w = input.type.width, h = input.type.height;
		int r = (int) Math.ceil(radius);
		double sigma = radius / 3.0 > 0.5 ? radius / 3.0 : 0.5;
		double[] kernel = new double[2 * r + 1];
		double sum = 0;
		for (int i = -r; i <= r; i++) {
			kernel[i + r] = Math.exp(-(i * i) / (2 * sigma * sigma));
			sum += kernel[i + r];
		}
		for (int i = 0; i < kernel.length; i++) {
			kernel[i] /= sum;
		}
		int[] tmp = new int[w * h];
		pass(input.pixels, tmp, w, h, kernel, r, true);
		pass(tmp, output.pixels, w, h, kernel, r, false);
	}

	private static void pass(int[] src, int[] dst, int w, int h, double[] k, int r, boolean horizontal) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double a = 0, red = 0, g = 0, b = 0;
				for (int i = -r; i <= r; i++) {
					int sx = horizontal ? Math.min(w - 1, Math.max(0, x + i)) : x;
					int sy = horizontal ? y : Math.min(h - 1, Math.max(0, y + i));
					int p = src[sy * w + sx];
					double f = k[i + r];
					a += f * (p >>> 24);
					red += f * ((p >> 16) & 0xff);
					g += f * ((p >> 8) & 0xff);
					b += f * (p & 0xff);
				}
				dst[y * w + x] = ((int) Math.round(a) << 24) | ((int) Math.round(red) << 16)
						| ((int) Math.round(g) << 8) | (int) Math.round(b);
			}
		}
	}
}
