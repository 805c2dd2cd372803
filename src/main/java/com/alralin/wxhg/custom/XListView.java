/*
 * A ListView with a pull-down header and a pull-up footer that call a listener to refresh or load
 * more. onTouchEvent changes the header row's height and the footer content's bottom margin as the
 * finger moves, and sets each part's state to NORMAL, READY or LOADING. On release a READY header
 * calls onRefresh and a READY footer calls onLoadMore (a click on the footer does the same). The
 * caller must then call stopRefresh or stopLoadMore, which are the only ways out of LOADING.
 * Load-more starts disabled; it works only after setPullLoadEnable(true).
 */
package com.alralin.wxhg.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alralin.wisehg.R;

/**
 * 下拉刷新、上拉（或点击）加载更多的ListView。
 * Its own header row is added in the constructor, so it is always adapter position 0; the footer
 * row is added once, on the first setAdapter.
 */
public class XListView extends ListView {
	/**
	 * NORMAL: nothing will happen on release. READY: release will start a refresh or load.
	 * LOADING: waiting for the matching stop call.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/** Finger distance is divided by this, so the rows follow the finger with some drag. */
	private static final float OFFSET_RADIO = 1.8f;
	/** How far (px) the footer must be pulled up to load more on release. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListener;
	/**
	 * -1 means no last position is known. The first event of a gesture then sets it, even if
	 * ACTION_DOWN never came here.
	 */
	private float mLastY = -1;

	// header
	private LinearLayout mHeaderView;
	/**
	 * The header's visible part. Its measured height is the pull distance that makes the header
	 * READY.
	 */
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private boolean mEnablePullRefresh = true;
	private int mHeaderState = STATE_NORMAL;

	// footer
	private LinearLayout mFooterView;
	/**
	 * Its bottom margin grows as the footer is pulled up.
	 */
	private View mFooterContent;
	private View mFooterLoad;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	/**
	 * Set once the footer row has been added, so later setAdapter calls do not add it again.
	 */
	private boolean mFooterReady;
	private int mFooterState = STATE_NORMAL;

	/**
	 * Both methods are called on the UI thread from the touch handler or the footer click. The
	 * list stays in LOADING until stopRefresh or stopLoadMore is called.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		// The header starts with no visible height; pulling down makes it taller. The height is set
		// inside a row of its own, because a list measures a row whose own height is 0 freely.
		LinearLayout headerRow = new LinearLayout(context);
		headerRow.addView(mHeaderView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// Not selectable, so item clicks never report the header; data rows start at position 1.
		addHeaderView(headerRow, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterLoad = mFooterView.findViewById(R.id.xlistview_footer_load);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// A click loads more without any pull. startLoadMore still ignores it while loading is
		// disabled or already running.
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hides the footer content until a caller enables loading more.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Callers set adapters many times on one list; the footer row goes in only once.
		if (!mFooterReady) {
			mFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	@Override
	protected void layoutChildren() {
		// A layout while the adapter's count has changed and its notifyDataSetChanged has not yet
		// come waits for that call.
		if (getAdapter() != null && getAdapter().getCount() != getCount()) {
			return;
		}
		super.layoutChildren();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Only a running refresh is ended; in other states the call does nothing, so extra calls are
	 * harmless.
	 */
	public void stopRefresh() {
		if (mHeaderState == STATE_LOADING) {
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mFooterState == STATE_LOADING) {
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers gestures whose ACTION_DOWN was not delivered to this method.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured in raw screen pixels: positive while the finger moves down, negative while
			// it moves up.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows only at the top of the list. Once it has height it also follows
			// upward moves, so pulling back up shrinks it again until setHeaderHeight clamps it at
			// 0.
			if (mEnablePullRefresh && mHeaderState != STATE_LOADING
					&& isAtTop() && (getHeaderHeight() > 0 || deltaY > 0)) {
				// 下拉头部
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				// Example: a 60px header content needs more than 60px of height. With OFFSET_RADIO
				// 1.8 that means a finger travel of more than 108px.
				setHeaderState(getHeaderHeight() > mHeaderContent.getHeight()
						? STATE_READY : STATE_NORMAL);
				// Keeps the list scrolled to the header row while it grows, so the rows slide down
				// instead of scrolling.
				setSelection(0);
			} else if (mEnablePullLoad && mFooterState != STATE_LOADING
					&& getLastVisiblePosition() == getCount() - 1
					&& (getFooterMargin() > 0 || deltaY < 0)) {
				// 上拉底部
				setFooterMargin((int) (getFooterMargin() - deltaY / OFFSET_RADIO));
				// Example: a 92px pull up gives (int)(0 + 92/1.8) = 51, which is over 50, so
				// READY. A 91px pull gives 50 and stays NORMAL.
				setFooterState(getFooterMargin() > PULL_LOAD_MORE_DELTA
						? STATE_READY : STATE_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Resets the sentinel so the next gesture starts fresh.
			mLastY = -1;
			if (mHeaderState == STATE_READY) {
				setHeaderState(STATE_LOADING);
				// While loading, the header stays just tall enough to show its content, with the
				// progress bar.
				setHeaderHeight(mHeaderContent.getHeight());
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (mHeaderState == STATE_NORMAL) {
				// A header in LOADING keeps its height here; only stopRefresh collapses it.
				setHeaderHeight(0);
			}
			// The footer always springs back on release, whatever its state.
			setFooterMargin(0);
			if (mFooterState == STATE_READY) {
				startLoadMore();
			}
			break;
		default:
			break;
		}
		// Always passed on, so normal scrolling and clicks go on alongside the pull handling.
		return super.onTouchEvent(ev);
	}

	/** The list shows its top: the header row, or the first row under the header while it has no height. */
	private boolean isAtTop() {
		// The && terms bind tighter than ||, so the child check applies only to the position-1
		// case.
		return getFirstVisiblePosition() == 0 || getFirstVisiblePosition() == 1 && getChildCount() > 0
				&& getChildAt(0).getTop() >= 0;
	}

	/**
	 * Shared by the pull release and the footer click, so one guard covers both against duplicate
	 * loads.
	 */
	private void startLoadMore() {
		if (!mEnablePullLoad || mFooterState == STATE_LOADING) {
			return;
		}
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	/**
	 * The clamp at 0 keeps a pull upward from giving the header a negative height.
	 */
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// The arrow turns over when release would start a refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_READY) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private int getFooterMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
	}

	/**
	 * In LOADING the load view replaces the hint; in the other states the hint text shows whether
	 * releasing will load.
	 */
	private void setFooterState(int state) {
		mFooterState = state;
		mFooterLoad.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}
}
