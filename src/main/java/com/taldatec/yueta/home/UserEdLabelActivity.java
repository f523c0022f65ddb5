/*
 * Lets the user choose up to twenty profile labels from five pages backed by resource arrays,
 * shown in a swipeable DragAbleLayout, next to a grid of the labels already chosen. selectedLabels
 * drives the screen: it is seeded from the user's pipe-separated tag string, and each page keeps a
 * parallel 0/1 flag list in selectedStates. Every tap changes the list, the matching flag and both
 * grids together. Saving runs LabelUpdateRunnable on a worker thread, while a receiver is
 * registered for action.
 */
package com.taldatec.yueta.home;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.widget.DragAbleLayout;
import com.taldatec.widget.LoadingDialog;
import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.model.UserFull;
import com.taldatec.yueta.util.DelayedTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserEdLabelActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Five page-dot views, collected into pageDots in this order by onCreate.
	 */
	public static final int[] pageIds = new int[] {R.id.page_1, R.id.page_2, R.id.page_3, R.id.page_4, R.id.page_5};
	/**
	 * One string array of labels per page; its index is also the page index into labelLists,
	 * selectedStates and gridViews.
	 */
	public static final int[] labelArrayIds = new int[] { R.array.my_job, R.array.my_character, R.array.my_preference,
		R.array.my_news, R.array.my_tatse };
	
	// 最大标签数据
	static final int MAX_LABELS = 20;
	UserFull userPage;
	private TextView countText;
	LoadingDialog progressDialog;
	DelayedTask saveTask;
	boolean saving;
	TextView typeText;
	private DragAbleLayout pager;
	private GridView labelContainer;
	private LinearLayout emptyView;
	
	/**
	 * 保存每页的标签选中状态
	 */
	private ArrayList selectedStates;
	
	/**
	 * 保存每页的标签列表
	 */
	private ArrayList labelLists;

	/**
	 * One GridView per label page, built by initGrids in the order of labelArrayIds.
	 */
	List gridViews;
	/**
	 * Chosen labels in pick order; passed to the chosen-labels grid's adapter in onCreate, and
	 * that grid is refreshed after each change here.
	 */
	List selectedLabels;
	private BroadcastReceiver receiver;
	String action = "com.taldatec.yueta.home.useredlabel";
	List pageDots;
	/**
	 * Index of the visible label page; onItemClick uses it to pick the page grid to refresh after
	 * a removal.
	 */
	int currentPage;

	
	/**
	 * Clears the flag only on the first page that holds the label and refreshes that page's grid,
	 * then removes one copy from selectedLabels, even if no page holds the label.
	 */
	private void removeLabel(String label) {
		List labels;
		List states;
		int i, ii;
		for (i = 0; i < labelLists.size(); i++) {
			 labels = (List) labelLists.get(i);
			 ii = labels.indexOf(label);
			 if (ii != -1) {
				states = (List) selectedStates.get(i);
				// labels.indexOf(label) is the ii found above, so the flag cleared belongs to that
				// page's first match.
				states.set(labels.indexOf(label), 0);
				((LabelGridAdapter) ((GridView) gridViews.get(i)).getAdapter()).notifyDataSetChanged();
				break;
			 }
		}
		selectedLabels.remove(label);
	}
	
	private void initGrids() {
		List labels;
		List states;
		GridView view;
		String[] labelArrays;
		int i, j;
		gridViews = new ArrayList();
		// pager must already be assigned, which onCreate does before calling initGrids.
		pager.setOnScreenChangedListener(new LabelPageListener(this));
		// -1 is MATCH_PARENT, so each page grid fills the pager in both directions.
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(-1,-1);
		for (i = 0 ; i < labelArrayIds.length; i++) {
			labelArrays = getResources().getStringArray(labelArrayIds[i]);
			labels = Arrays.asList(labelArrays);
			labelLists.add(labels);
			
			states = new ArrayList();
			
			// Every flag starts at 0; then each chosen label found on this page sets its slot to
			// 1. A chosen label that is on no page sets no flag.
			for (j = 0; j < labelArrays.length; j++) {
				states.add(0);
			}
			for (j = 0; j < selectedLabels.size(); j++) {
				List labelList = (List) labelLists.get(i);
				int index = labelList.indexOf(selectedLabels.get(j));
				if (index != -1) {
					states.set(index, 1);
				}
			}
			
			selectedStates.add(states);
			
			view = (GridView) View.inflate(this, R.layout.label_gird_container, null);
			view.setSelector(new ColorDrawable(0));
			// The adapter gets this page's flag list from selectedStates: onItemClick flips flags
			// through the adapter, removeLabel through selectedStates.
			view.setAdapter(new LabelGridAdapter(this, this, Arrays.asList(labelArrays), (List) selectedStates.get(i)));
			view.setOnItemClickListener(this);
			this.gridViews.add(view);
			pager.addView(view, params);
		}
	
	} 	

	private void updateEmptyView() {
		// The empty hint shows only while no label is chosen.
		this.emptyView.setVisibility(selectedLabels.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private void updateCountText() {
		// With 3 labels chosen the text is 已有标签(3/20): "(" is at index 4 and ")" at index 9.
		String text = String.format("已有标签(%s)", selectedLabels.size() + "/"+MAX_LABELS);
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // The colour span covers 5 to 9, just "3/20"; the 18dp size span below covers 4 to 10, the
        // brackets included.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#faa23f")), text.indexOf("(") + 1, text.indexOf(")"),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new AbsoluteSizeSpan(18, true), text.indexOf("("), text.indexOf(")") + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        countText.setText(builder);
	}

	public void save() {
		// A new dialog replaces the one made in onCreate on each save.
		progressDialog = new LoadingDialog(this);
		progressDialog.showMessage("保存中...");
		this.saving = true;
		// The update runs off the UI thread; saving is set to true before that thread starts.
		new Thread(new LabelUpdateRunnable(this)).start();

	}
	public void registerLabelReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		// LabelSaveReceiver is registered for the action string, and onDestroy unregisters it.
		receiver = new LabelSaveReceiver(this);
		registerReceiver(receiver, filter);
	}
	public void onCanel(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yueta_home_user_ed_label);
		userPage = (UserFull) getIntent().getSerializableExtra("mUserPage");
		selectedLabels = new ArrayList();
		// finish() does not leave onCreate, so the setup below still runs for a missing or invalid
		// user.
		if (userPage == null || userPage.uid <= 0) {
			finish();
		}
		if (userPage != null && userPage.tag != null && userPage.tag.length() > 0) {
			// split takes a regex, so the bar must be escaped; "a|b" yields two labels.
			String[] tags = userPage.tag.split("\\|");
			selectedLabels.addAll(Arrays.asList(tags));
		}
		selectedStates = new ArrayList();
		labelLists = new ArrayList();
		countText = (TextView) findViewById(R.id.tx_label_count);
		emptyView = (LinearLayout) findViewById(R.id.empty_view);
		typeText = (TextView) findViewById(R.id.tx_label_type);
		labelContainer = (GridView) findViewById(R.id.label_container);
		// This adapter is built without a flag list, unlike the page adapters, and onItemClick
		// tells the two kinds apart that way.
		labelContainer.setAdapter(new LabelGridAdapter(this, this, selectedLabels));
		labelContainer.setOnItemClickListener(this);
		labelContainer.setSelector(new ColorDrawable(0));
		pager = (DragAbleLayout) findViewById(R.id.label_pager);
		pageDots = new ArrayList();
		for (int i = 0; i < pageIds.length; i++) {
			ImageView img = (ImageView) findViewById(pageIds[i]);
			this.pageDots.add(img);
		}
		// initGrids reads selectedLabels and fills labelLists and selectedStates, so all three
		// must exist by now.
		initGrids();
		updateCountText();
		updateEmptyView();
		registerLabelReceiver();
		progressDialog = new LoadingDialog(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

				
		LabelGridAdapter adapter = (LabelGridAdapter) parent.getAdapter();
		
		// An adapter with flags is a label page, and a tap there toggles its label. Without flags
		// the tap is on a chosen label, which is then removed.
		if (adapter.getSelectedFlags() != null) {
			if ((Integer)adapter.getSelectedFlags().get(position) == 0) {
				// The twenty-label cap applies only when adding; removals always go through.
				if (selectedLabels.size() >= MAX_LABELS) {
					Toast.makeText(this, R.string.no_more_labels, Toast.LENGTH_SHORT).show();
				} else {
					adapter.getSelectedFlags().set(position, 1);
					adapter.notifyDataSetChanged();
					selectedLabels.add(adapter.getLabels().get(position));
					((LabelGridAdapter) this.labelContainer.getAdapter()).notifyDataSetChanged();
				}
			} else {
				// List.remove drops only the first copy of the label.
				selectedLabels.remove(adapter.getLabels().get(position));
				((LabelGridAdapter) this.labelContainer.getAdapter()).notifyDataSetChanged();
				adapter.getSelectedFlags().set(position, 0);

				adapter.notifyDataSetChanged();
			}

		} else {
				// The current page's grid is refreshed here; removeLabel refreshes the page that held the label.
				LabelGridAdapter pageAdapter = (LabelGridAdapter) ((GridView) this.gridViews.get(currentPage)).getAdapter();
				removeLabel((String) adapter.getLabels().get(position));
				pageAdapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
		}
		// Count text and empty hint are refreshed after every tap, whichever branch ran.
		updateCountText();
		updateEmptyView();

	}

	public void onSave(View v) {
		save();
		
		
	}

}
