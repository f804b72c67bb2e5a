/*
 * Replacement of the support library's RenderScript BaseObj: the base of allocations and
 * scripts. destroy() releases an object's native memory; here the memory is Java's own, which
 * the collector frees, so it has nothing to release.
 */
package android.support.v8.renderscript;

public class BaseObj {

	public void destroy() {
	}
}
