/*
 * Shows a themes screen with an auto-advancing banner pager on top and five category sections,
 * each showing two theme packages with a background image, a role image and a description. onStart
 * fetches the banners and the five package lists on a worker thread and posts the banners to
 * handler, which builds one ImageView per banner page (up to twelve), sets the pager adapter and
 * then fills the sections through initData and initBitmap. A single-thread scheduler, started in
 * onStart and shut down in onStop, advances currentItem every two seconds and asks handler to move
 * the pager. When a role image fails to load, its slot number is passed with handlerImage to
 * WebUtil.addDataForHomeRole, and handlerImage maps a slot number back to its view and package to
 * request the image again. Taps open ShareActivity for one package or ThemesActivity for a
 * category or banner.
 */
package com.Calridex.app.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calridex.Util.BitmapCache;
import com.Calridex.Util.Resource;
import com.Calridex.Util.Tools;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.R;
import com.Calridex.app.View.CustomScrollView;
import com.Calridex.app.activity.ShareActivity;
import com.Calridex.app.activity.ThemesActivity;
import com.Calridex.app.item.HomeListItem;
import com.Calridex.app.item.ThemesItem;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The lint check is silenced because handler and handlerImage are anonymous Handler subclasses
 * that hold a reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class ThemesFragmentNewVersionActivity extends Fragment {
	private View view;

	/**
	 * Message codes for handler: the loader thread sends THEMES_FAIL or THEMES_VIEW_PAGE_SUCCESS,
	 * and ScrollTask sends VIEW_PAGE_CHANGE.
	 */
	private final static int THEMES_FAIL = 0;
	private final static int THEMES_VIEW_PAGE_SUCCESS = 1;
	private final static int THEMES_UNUPDATE = 2;
	private final static int VIEW_PAGE_CHANGE = 3;
	private final static int THEMES_CHOICENESS = 4;
	private final static int THEMES_FAVORATE = 5;
	private final static int THEMES_HOT = 6;
	private final static int THEMES_MOUTH_BEST = 7;
	private final static int THEMES_ORIGINAL = 8;
	/**
	 * This is the maximum number of banner pages.
	 */
	private final static int VIEW_PAGE_SIZE = 12;

	/**
	 * Banner items from the last successful load; the pager's click listeners read it by page
	 * index at click time, so its order must match imageViews.
	 */
	private List<ThemesItem> data;
	/**
	 * One list per category, assigned by the loader thread in onStart; initData reads items 0 and
	 * 1 of each, and handlerImage reads them again by slot number.
	 */
	private LinkedList<HomeListItem> dataChoiceness;
	private LinkedList<HomeListItem> dataFavorate;
	private LinkedList<HomeListItem> dataHot;
	private LinkedList<HomeListItem> dataBestMonth;
	private LinkedList<HomeListItem> dataOriginal;
	/**
	 * Banner page views, rebuilt on each successful load; its size is the page count in
	 * MyAdapter.getCount and the wrap point in ScrollTask.
	 */
	private List<ImageView> imageViews;
	/**
	 * A new scheduler is created in each onStart and shut down in the matching onStop.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	private ViewPager viewPager;
	private ProgressDialog progressDialog;

	/**
	 * Index of the banner page to show; ScrollTask advances it on the scheduler thread,
	 * MyPageChangeListener sets it on a swipe, and onStop resets it to 0.
	 */
	private int currentItem = 0;
	/**
	 * Scratch value set by handlerImage's switch for the slot being reloaded; every message
	 * overwrites it.
	 */
	HomeListItem dataShow;

	private LinearLayout layoutChoiceness, layoutFavorate, layoutHot, layoutBestMonth,
			layoutOriginal;
	private LinearLayout layoutChoiceness1, layoutChoiceness2, layoutFavorate1,
			layoutFavorate2, layoutHot1, layoutHot2, layoutBestMonth1,
			layoutBestMonth2, layoutOriginal1, layoutOriginal2;
	private TextView tvChoiceness1, tvChoiceness2, tvFavorate1, tvFavorate2,
			tvHot1, tvHot2, tvBestMonth1, tvBestMonth2, tvOriginal1,
			tvOriginal2;
	private ImageView ivChoicenessBg1, ivChoicenessBg2, ivFavorateBg1,
			ivFavorateBg2, ivHotBg1, ivHotBg2, ivBestMonthBg1, ivBestMonthBg2,
			ivOriginalBg1, ivOriginalBg2;
	private ImageView ivChoicenessRole1, ivChoicenessRole2, ivFavorateRole1,
			ivFavorateRole2, ivHotRole1, ivHotRole2, ivBestMonthRole1,
			ivBestMonthRole2, ivOriginalRole1, ivOriginalRole2;

	private ImageLoader imageLoader;
	private TextView tv_title;
	private RequestQueue mQueue;
	/**
	 * The scroll view around the sections; handler makes it visible after any message, and the
	 * pager's focus listener toggles its focusability.
	 */
	private CustomScrollView sv;

	private int[] imageResId;

	/**
	 * Binds the five category headers and, per category, two item slots of layout, description,
	 * background image and role image. Only the header listeners are set here because their keys
	 * are fixed; the item listeners need loaded packages and are set in initData, which writes to
	 * these fields and so must run after this.
	 */
	private void initView(View view) {
		sv = (CustomScrollView) view.findViewById(R.id.scrollView1);
		layoutChoiceness = (LinearLayout) view.findViewById(R.id.layoutChoiceness);
		layoutFavorate = (LinearLayout) view.findViewById(R.id.layoutFavorate);
		layoutHot = (LinearLayout) view.findViewById(R.id.layoutHot);
		layoutBestMonth = (LinearLayout) view.findViewById(R.id.layoutBestMonth);
		layoutOriginal = (LinearLayout) view.findViewById(R.id.layoutOriginal);
		// Each key here is the same key the loader thread passes to Resource.getThemePackage for
		// that section, and the title is both the analytics event name and the name passed to
		// ThemesActivity.
		layoutChoiceness.setOnClickListener(new ThemeTypeMoreClick("recommend",
				"编辑精选"));
		layoutFavorate
				.setOnClickListener(new ThemeTypeMoreClick("like", "大家最爱"));
		layoutHot.setOnClickListener(new ThemeTypeMoreClick("reply", "大家热议"));
		layoutBestMonth.setOnClickListener(new ThemeTypeMoreClick("monthbest",
				"本月最佳"));
		layoutOriginal.setOnClickListener(new ThemeTypeMoreClick("original",
				"原创精选"));

		layoutChoiceness1 = (LinearLayout) view
				.findViewById(R.id.layoutChoiceness1);
		layoutChoiceness2 = (LinearLayout) view
				.findViewById(R.id.layoutChoiceness2);
		layoutFavorate1 = (LinearLayout) view
				.findViewById(R.id.layoutFavorate1);
		layoutFavorate2 = (LinearLayout) view
				.findViewById(R.id.layoutFavorate2);
		layoutHot1 = (LinearLayout) view.findViewById(R.id.layoutHot1);
		layoutHot2 = (LinearLayout) view.findViewById(R.id.layoutHot2);
		layoutBestMonth1 = (LinearLayout) view
				.findViewById(R.id.layoutBestMonth1);
		layoutBestMonth2 = (LinearLayout) view
				.findViewById(R.id.layoutBestMonth2);
		layoutOriginal1 = (LinearLayout) view
				.findViewById(R.id.layoutOriginal1);
		layoutOriginal2 = (LinearLayout) view
				.findViewById(R.id.layoutOriginal2);
		tvChoiceness1 = (TextView) view.findViewById(R.id.tvChoiceness1);
		tvChoiceness2 = (TextView) view.findViewById(R.id.tvChoiceness2);
		tvFavorate1 = (TextView) view.findViewById(R.id.tvFavorate1);
		tvFavorate2 = (TextView) view.findViewById(R.id.tvFavorate2);
		tvHot1 = (TextView) view.findViewById(R.id.tvHot1);
		tvHot2 = (TextView) view.findViewById(R.id.tvHot2);
		tvBestMonth1 = (TextView) view.findViewById(R.id.tvBestMonth1);
		tvBestMonth2 = (TextView) view.findViewById(R.id.tvBestMonth2);
		tvOriginal1 = (TextView) view.findViewById(R.id.tvOriginal1);
		tvOriginal2 = (TextView) view.findViewById(R.id.tvOriginal2);

		ivChoicenessBg1 = (ImageView) view
				.findViewById(R.id.ivChoicenessBg1);
		ivChoicenessBg2 = (ImageView) view
				.findViewById(R.id.ivChoicenessBg2);
		ivFavorateBg1 = (ImageView) view
				.findViewById(R.id.ivFavorateBg1);
		ivFavorateBg2 = (ImageView) view.findViewById(R.id.ivFavorateBg2);
		ivHotBg1 = (ImageView) view.findViewById(R.id.ivHotBg1);
		ivHotBg2 = (ImageView) view.findViewById(R.id.ivHotBg2);
		ivBestMonthBg1 = (ImageView) view
				.findViewById(R.id.ivBestMonthBg1);
		ivBestMonthBg2 = (ImageView) view
				.findViewById(R.id.ivBestMonthBg2);
		ivOriginalBg1 = (ImageView) view
				.findViewById(R.id.ivOriginalBg1);
		ivOriginalBg2 = (ImageView) view
				.findViewById(R.id.ivOriginalBg2);
		ivChoicenessRole1 = (ImageView) view
				.findViewById(R.id.ivChoicenessRole1);
		ivChoicenessRole2 = (ImageView) view
				.findViewById(R.id.ivChoicenessRole2);
		ivFavorateRole1 = (ImageView) view
				.findViewById(R.id.ivFavorateRole1);
		ivFavorateRole2 = (ImageView) view
				.findViewById(R.id.ivFavorateRole2);
		ivHotRole1 = (ImageView) view.findViewById(R.id.ivHotRole1);
		ivHotRole2 = (ImageView) view
				.findViewById(R.id.ivHotRole2);
		ivBestMonthRole1 = (ImageView) view
				.findViewById(R.id.ivBestMonthRole1);
		ivBestMonthRole2 = (ImageView) view
				.findViewById(R.id.ivBestMonthRole2);
		ivOriginalRole1 = (ImageView) view
				.findViewById(R.id.ivOriginalRole1);
		ivOriginalRole2 = (ImageView) view
				.findViewById(R.id.ivOriginalRole2);
	}

	/**
	 * Fills both slots of every category from the loaded lists. It returns unchanged until all
	 * five lists are non-null, and each list must then hold at least two items because items 0 and
	 * 1 are read directly.
	 */
	public void initData() {
		if (dataChoiceness == null || dataFavorate == null || dataHot == null
				|| dataBestMonth == null || dataOriginal == null) {
			return;
		}

		// '#' in a description becomes the saved lead role name and '*' the saved support role
		// name, both read from preferences: with lead "A" and support "B", "# meets *" shows as "A
		// meets B".
		tvChoiceness1.setText(dataChoiceness
				.get(0)
				.getDescription()
				.replace(
						"#",
						Tools.readStringPeference(getActivity(),
								"lead_role_info", "name"))
				.replace(
						"*",
						Tools.readStringPeference(getActivity(),
								"support_role_info", "name")));
		tvChoiceness2.setText(dataChoiceness
				.get(1)
				.getDescription()
				.replace(
						"#",
						Tools.readStringPeference(getActivity(),
								"lead_role_info", "name"))
				.replace(
						"*",
						Tools.readStringPeference(getActivity(),
								"support_role_info", "name")));
		tvFavorate1.setText(dataFavorate
				.get(0)
				.getDescription()
				.replace(
						"#",
						Tools.readStringPeference(getActivity(),
								"lead_role_info", "name"))
				.replace(
						"*",
						Tools.readStringPeference(getActivity(),
								"support_role_info", "name")));
		tvFavorate2.setText(dataFavorate
				.get(1)
				.getDescription()
				.replace(
						"#",
						Tools.readStringPeference(getActivity(),
								"lead_role_info", "name"))
				.replace(
						"*",
						Tools.readStringPeference(getActivity(),
								"support_role_info", "name")));
		tvHot1.setText(dataHot
				.get(0)
				.getDescription()
				.replace(
						"#",
						Tools.readStringPeference(getActivity(),
								"lead_role_info", "name"))
				.replace(
						"*",
						Tools.readStringPeference(getActivity(),
								"support_role_info", "name")));
		tvHot2.setText(dataHot
				.get(1)
				.getDescription()
				.replace(
						"#",
						Tools.readStringPeference(getActivity(),
								"lead_role_info", "name"))
				.replace(
						"*",
						Tools.readStringPeference(getActivity(),
								"support_role_info", "name")));
		tvBestMonth1.setText(dataBestMonth
				.get(0)
				.getDescription()
				.replace(
						"#",
						Tools.readStringPeference(getActivity(),
								"lead_role_info", "name"))
				.replace(
						"*",
						Tools.readStringPeference(getActivity(),
								"support_role_info", "name")));
		tvBestMonth2.setText(dataBestMonth
				.get(1)
				.getDescription()
				.replace(
						"#",
						Tools.readStringPeference(getActivity(),
								"lead_role_info", "name"))
				.replace(
						"*",
						Tools.readStringPeference(getActivity(),
								"support_role_info", "name")));
		tvOriginal1.setText(dataOriginal
				.get(0)
				.getDescription()
				.replace(
						"#",
						Tools.readStringPeference(getActivity(),
								"lead_role_info", "name"))
				.replace(
						"*",
						Tools.readStringPeference(getActivity(),
								"support_role_info", "name")));
		tvOriginal2.setText(dataOriginal
				.get(1)
				.getDescription()
				.replace(
						"#",
						Tools.readStringPeference(getActivity(),
								"lead_role_info", "name"))
				.replace(
						"*",
						Tools.readStringPeference(getActivity(),
								"support_role_info", "name")));

		// The last argument is the slot number, 0 to 9 in category order with two per category;
		// handlerImage's switch uses the same numbering to find the view and package again.
		initBitmap(ivChoicenessBg1, ivChoicenessRole1, dataChoiceness.get(0), 0);
		initBitmap(ivChoicenessBg2, ivChoicenessRole2, dataChoiceness.get(1), 1);
		initBitmap(ivFavorateBg1, ivFavorateRole1, dataFavorate.get(0), 2);
		initBitmap(ivFavorateBg2, ivFavorateRole2, dataFavorate.get(1), 3);
		initBitmap(ivHotBg1, ivHotRole1, dataHot.get(0), 4);
		initBitmap(ivHotBg2, ivHotRole2, dataHot.get(1), 5);
		initBitmap(ivBestMonthBg1, ivBestMonthRole1, dataBestMonth.get(0), 6);
		initBitmap(ivBestMonthBg2, ivBestMonthRole2, dataBestMonth.get(1), 7);
		initBitmap(ivOriginalBg1, ivOriginalRole1, dataOriginal.get(0), 8);
		initBitmap(ivOriginalBg2, ivOriginalRole2, dataOriginal.get(1), 9);

		// Item listeners are recreated on each call so they hold the packages from the latest
		// load.
		layoutChoiceness1
				.setOnClickListener(new ThemeTypeItemClick(dataChoiceness
						.get(0)));
		layoutChoiceness2
				.setOnClickListener(new ThemeTypeItemClick(dataChoiceness
						.get(1)));
		layoutFavorate1.setOnClickListener(new ThemeTypeItemClick(
				dataFavorate.get(0)));
		layoutFavorate2.setOnClickListener(new ThemeTypeItemClick(
				dataFavorate.get(1)));
		layoutHot1
				.setOnClickListener(new ThemeTypeItemClick(dataHot.get(0)));
		layoutHot2
				.setOnClickListener(new ThemeTypeItemClick(dataHot.get(1)));
		layoutBestMonth1.setOnClickListener(new ThemeTypeItemClick(
				dataBestMonth.get(0)));
		layoutBestMonth2.setOnClickListener(new ThemeTypeItemClick(
				dataBestMonth.get(1)));
		layoutOriginal1.setOnClickListener(new ThemeTypeItemClick(
				dataOriginal.get(0)));
		layoutOriginal2.setOnClickListener(new ThemeTypeItemClick(
				dataOriginal.get(1)));
	}

	/**
	 * Opens ShareActivity for one package, passing its background and role image URLs from the
	 * item, its id and type, and its description with the same role-name substitution as initData.
	 */
	class ThemeTypeItemClick implements View.OnClickListener {
		private HomeListItem data;

		public ThemeTypeItemClick(HomeListItem data) {
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			getActivity().startActivity(
					new Intent()
							.setClass(getActivity(), ShareActivity.class)
							.putExtra("bitmapPathBg", data.getBackgroundUrl())
							.putExtra("bitmapPath", data.getRoleUrl())
							.putExtra(
									"description",
									data.getDescription()
											.replace(
													"#",
													Tools.readStringPeference(
															getActivity(),
															"lead_role_info",
															"name"))
											.replace(
													"*",
													Tools.readStringPeference(
															getActivity(),
															"support_role_info",
															"name")))
							.putExtra("packageID", data.getId())
							.putExtra("type", data.getType()));
		}

	}

	/**
	 * Opens ThemesActivity for a whole category and records an analytics event named after the
	 * category title.
	 */
	class ThemeTypeMoreClick implements View.OnClickListener {
		private String themeType;
		private String themeName;

		public ThemeTypeMoreClick(String themesType, String themeName) {
			themeType = themesType;
			this.themeName = themeName;
		}

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(getActivity(), themeName);
			// isThemeOrSearch is true here as for banner taps; categories pass themesType while
			// banners pass themeID.
			getActivity().startActivity(
					new Intent().setClass(getActivity(), ThemesActivity.class)
							.putExtra("themesType", themeType).putExtra("themeName", themeName).putExtra("isThemeOrSearch", true));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The request queue and image loader are made once per fragment and shared by every image
	 * request here, including the retries from the error callbacks. Tools.themesActivity receives
	 * a static reference to this fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQueue = Volley.newRequestQueue(getActivity());
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		imageViews = new ArrayList<ImageView>();
		Tools.themesActivity = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.fragment_themes_version3, container, false);
		// viewPager is found here rather than in initView; both run before any handler message,
		// since loading starts only in onStart.
		viewPager = (ViewPager) view.findViewById(R.id.vpTheme);
		initView(view);
		return view;
	}

	/**
	 * Loading starts only when no progress dialog is already showing and a connection is
	 * available; without a connection a toast is shown and the sections keep what they held. The
	 * scroll timer starts either way, first after one second and then every two seconds.
	 */
	@Override
	public void onStart() {
		if (progressDialog == null || !progressDialog.isShowing()) {
			if ((WebUtil.ConnectionIsAvailable(getActivity()
					.getApplicationContext()))) {
				progressDialog = ProgressDialog.show(getActivity(),
						getString(R.string.get_new_data), "");
				// Network calls run on this thread; all view work is sent to handler as messages.
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The request parameter is the current time in whole seconds, as a string.
						// The banners go to the handler, which replaces data with them when it
						// builds their pages; the pages shown keep theirs until then.
						List<ThemesItem> banners = Resource
								.getThemesViewPage((System.currentTimeMillis() / 1000)
										+ "");
						// The five package lists are assigned to the fields from this thread and
						// are put on screen only when handler processes the banner message.
						dataChoiceness = Resource.getThemePackage(
								getActivity(), "recommend", null);
						dataFavorate = Resource.getThemePackage(getActivity(),
								"like", null);
						dataHot = Resource.getThemePackage(getActivity(),
								"reply", null);
						dataBestMonth = Resource.getThemePackage(getActivity(),
								"monthbest", null);
						dataOriginal = Resource.getThemePackage(getActivity(),
								"original", null);
						// An empty or null banner result counts as failure for the whole load:
						// THEMES_FAIL only closes the dialog, so the sections stay unfilled even
						// if the package lists loaded.
						if (banners == null || banners.size() <= 0) {
							handler.sendEmptyMessage(THEMES_FAIL);
						} else {
							Message msg = new Message();
							msg.what = THEMES_VIEW_PAGE_SUCCESS;
							msg.obj = banners;
							handler.sendMessage(msg);

						}
					}
				}).start();
			} else {
				Toast.makeText(getActivity(), "没网！！！！玩个蛋手机啊！！",
						Toast.LENGTH_SHORT).show();
			}
		}
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2,
				TimeUnit.SECONDS);
		super.onStart();
	}

	/**
	 * Runs on the scheduler thread and only chooses the next index; the page change itself is done
	 * by handler on VIEW_PAGE_CHANGE. With no pages, size() - 1 is -1, so the index stays 0.
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				// The index cycles 0, 1, …, last banner page, 0.
				if (currentItem >= imageViews.size() - 1) {
					currentItem = 0;
				} else {
					currentItem++;
				}
				handler.sendEmptyMessage(VIEW_PAGE_CHANGE);
			}
		}

	}

	/**
	 * Resetting the index makes the next start begin at the first page, and shutting down the
	 * timer stops further VIEW_PAGE_CHANGE messages while the fragment is stopped.
	 */
	@Override
	public void onStop() {
		currentItem = 0;
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	ImageView imageViewRole = null;
	/**
	 * Reloads the role image for one section slot. msg.what is the slot number from initBitmap, 0
	 * to 9, and each case picks that slot's role view and package; if the load fails again, the
	 * error callback repeats the WebUtil.addDataForHomeRole call with the same slot.
	 */
	Handler handlerImage = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				imageViewRole = ivChoicenessRole1;
				dataShow = dataChoiceness.get(0);
				break;
			case 1:
				imageViewRole = ivChoicenessRole2;
				dataShow = dataChoiceness.get(1);
				break;
			case 2:
				imageViewRole = ivFavorateRole1;
				dataShow = dataFavorate.get(0);
				break;
			case 3:
				imageViewRole = ivFavorateRole2;
				dataShow = dataFavorate.get(1);
				break;
			case 4:
				imageViewRole = ivHotRole1;
				dataShow = dataHot.get(0);
				break;
			case 5:
				imageViewRole = ivHotRole2;
				dataShow = dataHot.get(1);
				break;
			case 6:
				imageViewRole = ivBestMonthRole1;
				dataShow = dataBestMonth.get(0);
				break;
			case 7:
				imageViewRole = ivBestMonthRole2;
				dataShow = dataBestMonth.get(1);
				break;
			case 8:
				imageViewRole = ivOriginalRole1;
				dataShow = dataOriginal.get(0);
				break;
			case 9:
				imageViewRole = ivOriginalRole2;
				dataShow = dataOriginal.get(1);
				break;
			}
			// The error callback keeps this message's view, package and slot id: later messages
			// change the fields, and the message is recycled once handled.
			final ImageView roleView = imageViewRole;
			final HomeListItem roleData = dataShow;
			final int slot = msg.what;
			ImageLoader.ImageListener listenerRole = ImageLoader.getImageListener(imageViewRole,
					R.drawable.theme_none, new ImageLoader.GetImageErrorListener() {
						@Override
						public void handle() {
							roleView 
									.setImageResource(R.drawable.theme_none);
							WebUtil.addDataForHomeRole(getActivity(), mQueue,
									roleData.getId(), roleData.getType(), handlerImage,
									slot);
						}
					});
			// The thumbnail width is computed as in initBitmap, so a reloaded role image has the
			// same size as the first request.
			imageLoader
			.get(getRoleUrl(dataShow)
					+ "?imageMogr2/thumbnail/"
					+ (WebUtil.screenWH.x * 330 / 720) + "x",
					listenerRole);
		}
	};

	/**
	 * Builds the role image URL from the package id and the hashes in Tools: type "1" gives
	 * id_MD5Leader.png, type "2" gives id_MD5Leader_MD5Support.png, and any other type returns
	 * null.
	 */
	private String getRoleUrl(HomeListItem data) {
		String roleUrl = null;
		if (data.getType().equals("1")) {
			roleUrl = "http://img3.package.comics.example/" + data.getId() + "_"
					+ Tools.MD5Leader + ".png";
		} else if (data.getType().equals("2")) {
			roleUrl = "http://img3.package.comics.example/" + data.getId() + "_"
					+ Tools.MD5Leader + "_"
					+ Tools.MD5Support + ".png";
		}
		return roleUrl;
	}

	/**
	 * Starts the background and role image loads for one slot; both show theme_none while loading.
	 * A failed background keeps theme_none, while a failed role image also shows theme_none and
	 * then calls WebUtil.addDataForHomeRole with handlerImage and the slot number.
	 */
	private void initBitmap(ImageView imageViewBg, final ImageView imageViewRole,
			final HomeListItem data, final int imageViewID) {
		ImageLoader.ImageListener listenerBg = ImageLoader.getImageListener(imageViewBg,
				R.drawable.theme_none, R.drawable.theme_none);
		ImageLoader.ImageListener listenerRole = ImageLoader.getImageListener(imageViewRole,
					R.drawable.theme_none, new ImageLoader.GetImageErrorListener() {
						@Override
						public void handle() {
							imageViewRole 
									.setImageResource(R.drawable.theme_none);
							WebUtil.addDataForHomeRole(getActivity(), mQueue,
									data.getId(), data.getType(), handlerImage,
									imageViewID);
						}
					});
		// Images are requested at 330/720 of the screen width with integer division: a
		// 1080-pixel-wide screen gives 1080 * 330 / 720 = 495, so the suffix ends in
		// thumbnail/495x.
		imageLoader.get(data.getBackgroundUrl() + "?imageMogr2/thumbnail/"
				+ (WebUtil.screenWH.x * 330 / 720) + "x", listenerBg);
		
		imageLoader
				.get(getRoleUrl(data)
						+ "?imageMogr2/thumbnail/"
						+ (WebUtil.screenWH.x * 330 / 720) + "x",
						listenerRole);
	}

	/**
	 * Does the view work for the loader thread and the scroll timer. Every message, including the
	 * timer's VIEW_PAGE_CHANGE, ends by showing the scroll view and closing any showing progress
	 * dialog, then clears the field so the next onStart may open a new one.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case THEMES_VIEW_PAGE_SUCCESS:
				data = (List<ThemesItem>) msg.obj;
				imageViews.clear();
				// Pages are capped at VIEW_PAGE_SIZE: 15 banners give 12 pages and 5 give 5; extra
				// items stay in data but get no page.
				for (int i = 0; i < (data.size() < VIEW_PAGE_SIZE ? data.size()
						: VIEW_PAGE_SIZE); i++) {
					ImageView imageView = new ImageView(getActivity());

					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

					imageViews.add(imageView);
					ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
							imageView, R.drawable.none, R.drawable.none);
					// Each page shows the none drawable until its image arrives and keeps it if
					// the load fails.
					imageLoader.get(data.get(i).getImgUrl()
							+ Tools.get7NImageSuffix(getActivity()),
							imageListener);
				}
				// A new adapter is set after imageViews is rebuilt so the pager's page count
				// matches the new list.
				viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
				viewPager.setOnPageChangeListener(new MyPageChangeListener());
				// While the pager has focus the outer scroll view is made non-focusable, and it
				// becomes focusable again when the pager loses focus.
				viewPager.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							sv.setFocusable(false);
						} else {
							sv.setFocusable(true);
						}
					}
				});
				// The sections are filled only here, after a successful banner load, when the
				// package lists from the same load have been assigned.
				initData();
				break;
			case THEMES_FAIL:

				break;
			case THEMES_UNUPDATE:

				break;
			case VIEW_PAGE_CHANGE:
				// Applies, on the handler's thread, the index that ScrollTask chose.
				viewPager.setCurrentItem(currentItem);
				break;

			default:
				break;
			}
			sv.setVisibility(View.VISIBLE);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	};

	/**
	 * Serves the banner ImageViews themselves as pages, so each page's key object is its view and
	 * isViewFromObject compares by identity.
	 */
	private class MyAdapter extends PagerAdapter {

		/**
		 * 获得要填充的视图的数量
		 */
		@Override
		public int getCount() {
			return imageViews.size();
		}

		/**
		 * 判断要换的视图对象跟从instantiateItem(View, int)返回的对象是否是同一个
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * container ：当前的viewPager position：要创建的页面位置
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(imageViews.get(position));// 添加视图到容器中
			// The listener captures the page position and reads data when tapped, so it opens the
			// banner at that index in the current list and records a banner-click analytics event.
			imageViews.get(position).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							MobclickAgent.onEvent(getActivity(), "2_banner点击");
							getActivity()
									.startActivity(
											new Intent()
													.setClass(
															getActivity(),
															ThemesActivity.class)
													.putExtra("themeID",
															data.get(position).getID())
													.putExtra(
															"themeName",
															data.get(position)
																	.getThemeName()).putExtra("isThemeOrSearch", true));
							
						}
					});
			return imageViews.get(position);
		}

		/**
		 * 销毁position位置的页面
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returns no saved state, so the pager restores nothing for its pages; they are rebuilt
		 * after the next successful load.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	// 当ViewPager中页面的状态发生改变时调用
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPosition = 0;

		/**
		 * Keeps currentItem in step with swipes, so the timer continues from the page the user
		 * chose instead of jumping back to its own count.
		 */
		public void onPageSelected(int position) {
			currentItem = position;

			oldPosition = position;
		}

		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}

}
