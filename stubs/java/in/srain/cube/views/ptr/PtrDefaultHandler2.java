// Stand-in for the pull-to-refresh fork's load-more handler, not the real library.
package in.srain.cube.views.ptr;

/**
 * A refresh handler that also receives load-more requests (pull up at the end of the content).
 * The served PtrFrameLayout only ever calls onRefreshBegin.
 */
public abstract class PtrDefaultHandler2 extends PtrDefaultHandler {

    public abstract void onLoadMoreBegin(PtrFrameLayout frame);
}
