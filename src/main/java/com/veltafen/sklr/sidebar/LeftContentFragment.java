/*
 * Builds the left side menu: five fixed entries share one LeftItemClickListener, and up to six
 * extension slots are filled in order from AppConfig flags and AppSettings. onActivityCreated must
 * follow onCreateView because it looks up children in the inflated view. It also sets activity,
 * which every listener reads on click. currentIndex tracks the last filled slot, and
 * refreshUpdateItem later uses it to hide the update entry once no new version remains.
 */
package com.veltafen.sklr.sidebar;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.MainActivity;
import com.veltafen.sklr.util.AppConfig;
import com.veltafen.sklr.util.AppSettings;

/**
 * 
 * 左侧的Fragment容器类
 * 
 */
public final class LeftContentFragment extends Fragment {

	/**
	 * 引用所在的Activity
	 */
	MainActivity activity;
	/**
	 * 实际view
	 */
	private View contentView;

	private TextView homeView;
	private TextView newsView;
	private TextView strategyView;
	private TextView downloadView;
	private TextView bbsView;
	private TextView ext1View;
	private TextView ext2View;
	private TextView ext3View;
	private TextView ext4View;
	private TextView ext5View;
	private TextView ext6View;
	private TextView divider1View;
	private TextView divider2View;
	private TextView divider3View;
	private TextView divider4View;
	private TextView divider5View;
	private TextView divider6View;

	/**
	 * Parallel arrays indexed by slot. extViews[i] and dividerViews[i] are shown together, so an
	 * entry can be placed at a computed index.
	 */
	private final TextView[] extViews = new TextView[6];
	private final TextView[] dividerViews = new TextView[6];

	/**
	 * Index of the last filled slot; -1 means none yet. After onActivityCreated it points at the last
	 * visible entry, and refreshUpdateItem relies on that.
	 */
	private int currentIndex = -1;
	/**
	 * Lets refreshUpdateItem skip its first call.
	 */
	private boolean firstResume = true;
	/**
	 * Set only when the update entry is added, so refreshUpdateItem never hides a slot holding
	 * another entry.
	 */
	private boolean updateShown = false;

	/**
	 * One shared instance for the five fixed entries; it tells them apart by view id.
	 */
	private final OnClickListener clickListener = new LeftItemClickListener(
			this);

	/**
	 * Inflates with no parent and keeps the view so that onActivityCreated can look up its children.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.frag_left_content, null);
		return contentView;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * contentView must already be set by onCreateView, or the lookups throw
	 * NullPointerException.
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws ClassCastException unless getActivity() yields a MainActivity. The click listeners read
		// this field on every click.
		activity = (MainActivity) getActivity();
		homeView = (TextView) contentView
				.findViewById(R.id.tvHome_frag_left_content);
		newsView = (TextView) contentView
				.findViewById(R.id.tvNews_frag_left_content);
		strategyView = (TextView) contentView
				.findViewById(R.id.tvStrategy_frag_left_content);
		downloadView = (TextView) contentView
				.findViewById(R.id.tvDownload_frag_left_content);
		bbsView = (TextView) contentView
				.findViewById(R.id.tvBBS_frag_left_content);
		ext1View = (TextView) contentView
				.findViewById(R.id.tvExt1_frag_left_content);
		divider1View = (TextView) contentView
				.findViewById(R.id.tvDivide1_frag_left_content);
		ext2View = (TextView) contentView
				.findViewById(R.id.tvExt2_frag_left_content);
		divider2View = (TextView) contentView
				.findViewById(R.id.tvDivide2_frag_left_content);
		ext3View = (TextView) contentView
				.findViewById(R.id.tvExt3_frag_left_content);
		divider3View = (TextView) contentView
				.findViewById(R.id.tvDivide3_frag_left_content);
		ext4View = (TextView) contentView
				.findViewById(R.id.tvExt4_frag_left_content);
		ext5View = (TextView) contentView
				.findViewById(R.id.tvExt5_frag_left_content);
		ext6View = (TextView) contentView
				.findViewById(R.id.tvExt6_frag_left_content);
		divider4View = (TextView) contentView
				.findViewById(R.id.tvDivide4_frag_left_content);
		divider5View = (TextView) contentView
				.findViewById(R.id.tvDivide5_frag_left_content);
		divider6View = (TextView) contentView
				.findViewById(R.id.tvDivide6_frag_left_content);

		extViews[0] = ext1View;
		extViews[1] = ext2View;
		extViews[2] = ext3View;
		extViews[3] = ext4View;
		extViews[4] = ext5View;
		extViews[5] = ext6View;

		dividerViews[0] = divider1View;
		dividerViews[1] = divider2View;
		dividerViews[2] = divider3View;
		dividerViews[3] = divider4View;
		dividerViews[4] = divider5View;
		dividerViews[5] = divider6View;

		// The five fixed entries appear in every case; only the ext slots below depend on
		// configuration.
		homeView.setOnClickListener(clickListener);
		newsView.setOnClickListener(clickListener);
		strategyView.setOnClickListener(clickListener);
		downloadView.setOnClickListener(clickListener);
		bbsView.setOnClickListener(clickListener);

		// The flags fill slots from the first, in this order: gift bag, then operate table, then
		// answer library, each taking the next free slot. Each position gets its own listener
		// class. Example: gift bag on, operate table off and answer library on gives slot 0 the
		// gift bag and slot 1 the answer library, leaving currentIndex at 1.
		AppConfig promo = AppConfig.getInstance(activity);
		if (promo.isGiftBagEnabled()) {
			// Each enabled entry advances currentIndex before it is drawn, so the index names the
			// slot just filled.
			currentIndex++;
			ext1View.setVisibility(View.VISIBLE);
			divider1View.setVisibility(View.VISIBLE);
			ext1View.setText(activity.getString(R.string.giftbag));
			ext1View.setOnClickListener(new GiftBagClickListener(this, promo));
			if (promo.isOperateTableEnabled()) {
				currentIndex++;
				ext2View.setVisibility(View.VISIBLE);
				divider2View.setVisibility(View.VISIBLE);
				ext2View.setText(activity.getString(R.string.operate_table));
				ext2View.setOnClickListener(new OperateTableClickListener(
						this, promo));
				if (promo.isAnswerLibraryEnabled()) {
					currentIndex++;
					ext3View.setVisibility(View.VISIBLE);
					divider3View.setVisibility(View.VISIBLE);
					ext3View.setText(activity.getString(R.string.answer_library));
					ext3View.setOnClickListener(new AnswerLibraryClickListener(
							this, promo));
				}
			} else {
				if (promo.isAnswerLibraryEnabled()) {
					currentIndex++;
					ext2View.setVisibility(View.VISIBLE);
					divider2View.setVisibility(View.VISIBLE);
					ext2View.setText(activity.getString(R.string.answer_library));
					ext2View
							.setOnClickListener(new AnswerLibraryInSecondSlotClickListener(
									this, promo));
				}
			}
		} else if (promo.isOperateTableEnabled()) {
			currentIndex++;
			ext1View.setVisibility(View.VISIBLE);
			divider1View.setVisibility(View.VISIBLE);
			ext1View.setText(activity.getString(R.string.operate_table));
			ext1View.setOnClickListener(new OperateTableInFirstSlotClickListener(this, promo));
			if (promo.isAnswerLibraryEnabled()) {
				currentIndex++;
				ext2View.setVisibility(View.VISIBLE);
				divider2View.setVisibility(View.VISIBLE);
				ext2View.setText(activity.getString(R.string.answer_library));
				ext2View
						.setOnClickListener(new AnswerLibraryInSecondSlotAfterOperateClickListener(
								this, promo));
			}
		}
		else if (promo.isAnswerLibraryEnabled()) {
			currentIndex++;
			ext1View.setVisibility(View.VISIBLE);
			divider1View.setVisibility(View.VISIBLE);
			ext1View.setText(activity.getString(R.string.answer_library));
			ext1View.setOnClickListener(new AnswerLibraryInFirstSlotClickListener(
							this, promo));
		}
		// Game recommend takes the next free slot; with no flags set, currentIndex goes from -1 to
		// 0. At most three configured entries plus recommend, fun time and update make six, so the
		// index stays within 0 to 5.
		currentIndex++;
		extViews[currentIndex].setVisibility(View.VISIBLE);
		dividerViews[currentIndex].setVisibility(View.VISIBLE);
		extViews[currentIndex].setText(activity
				.getString(R.string.game_recommend));
		extViews[currentIndex].setOnClickListener(new RecommendClickListener(
				this));

		currentIndex++;
		extViews[currentIndex].setVisibility(View.VISIBLE);
		dividerViews[currentIndex].setVisibility(View.VISIBLE);
		extViews[currentIndex].setText(activity.getString(R.string.fun_time));
		// Puts the icon to the left of the text at its intrinsic size.
		extViews[currentIndex].setCompoundDrawablesWithIntrinsicBounds(activity
				.getResources().getDrawable(R.drawable.ic_smile_36), null,
				null, null);
		extViews[currentIndex]
				.setOnClickListener(new FunTimeClickListener(this));

		// The update entry is added last, so currentIndex ends on it; refreshUpdateItem depends on
		// that.
		if (AppSettings.getInstance(activity).hasNewUpdate()) {
			currentIndex++;
			updateShown = true;
			TextView tvExt = extViews[currentIndex];
			TextView tvDivider = dividerViews[currentIndex];
			tvExt.setVisibility(View.VISIBLE);
			tvDivider.setVisibility(View.VISIBLE);
			tvExt.setText(activity.getString(R.string.update_app));
			tvExt.setTextColor(Color.WHITE);
			tvExt.setCompoundDrawablesWithIntrinsicBounds(activity
					.getResources().getDrawable(R.drawable.ic_new), null, null,
					null);
			// Leaves a gap of one pixel between icon and text.
			tvExt.setCompoundDrawablePadding(1);
			tvExt
					.setOnClickListener(new UpdateClickListener(
							this));
		}
		System.out.println("...onActivityCreated...");
	}

	/**
	 * 首次调用时跳过；之后若更新条目已显示且已无新版本，则隐藏该条目
	 */
	public final void refreshUpdateItem() {
		// The first call only clears the flag and leaves the entry as onActivityCreated set it.
		if (firstResume) {
			firstResume = false;
		} else {
			if (!updateShown) {
				return;
			}
			if (!AppSettings.getInstance(activity).hasNewUpdate()) {
				// INVISIBLE keeps the row's space in the layout. Nothing here makes the row
				// visible again, even if hasNewUpdate later returns true.
				extViews[currentIndex].setVisibility(View.INVISIBLE);
				dividerViews[currentIndex].setVisibility(View.INVISIBLE);
			}
		}
	}
}
