/*
 * Offers a search screen of mood buttons, scene-type buttons and a free-text box, each of which
 * opens ThemesActivity with isThemeOrSearch set to false. One shared mClick listener, attached to
 * every button in initView, switches on the view id and adds exactly one search key: "mood" with a
 * single Chinese character, "sceneType" with a numeric code string, or "desc" with the typed text.
 * No state is kept between clicks beyond the views themselves.
 */
package com.Calridex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.Calridex.Util.Tools;
import com.Calridex.app.R;

public class SearchSceneActivity extends Activity {
	/**
	 * Scene-type codes are numeric strings "1" to "12" sent as the "sceneType" extra; only the
	 * single and couple codes are public, and the rest are used only inside this class.
	 */
	public static final String SCENE_SINGLE = "1";// 单人
	public static final String SCENE_DOUBLE = "2";// 情侣
	private static final String SCENE_FAMILY = "3";// 家庭
	private static final String SCENE_SCHOOL = "4";// 校园
	private static final String SCENE_WORK = "5";// 职场
	private static final String SCENE_PUBLIC = "6";// 公共
	private static final String SCENE_OUTSIDE = "7";// 户外
	private static final String SCENE_SPORT = "8";// 运动
	private static final String SCENE_TRAFFIC = "9";// 交通
	private static final String SCENE_FANTASY = "10";// 幻想
	private static final String SCENE_EMOTION = "11";// 情感
	private static final String SCENE_MINDSET = "12";// 心态

	/**
	 * Mood buttons; each sends a "mood" extra instead of "sceneType".
	 */
	private Button btnHappy, btnSad, btnAngry, btnNerd, btnSurprised,
			btnHandsome;
	/**
	 * Relationship buttons, mapping to codes "1" through "5".
	 */
	private Button btnSingle, btnDouble, btnHome, btnSchool, btnWork;
	/**
	 * Environment buttons, mapping to codes "6" through "12".
	 */
	private Button btnPublic, btnOutside, btnSport, btnTraffic, btnFantasy,
			btnEmotion, btnMindset;
	/**
	 * One listener instance serves every button, so all click handling lives in a single switch.
	 */
	private mClick click = new mClick();
	private EditText etDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.seach_scene);
		initView();
	}

	/**
	 * Every button is looked up before any listener is attached; an id missing from the
	 * seach_scene layout would leave a field null and fail at setOnClickListener.
	 */
	private void initView() {
		Tools.setTitle(this, "搜索");
		// 心情
		btnHappy = (Button) findViewById(R.id.btnHappy);
		btnSad = (Button) findViewById(R.id.btnSad);
		btnAngry = (Button) findViewById(R.id.btnAngry);
		// The layout id is btnNerds while the field is btnNerd; the switch below matches on
		// R.id.btnNerds.
		btnNerd = (Button) findViewById(R.id.btnNerds);
		btnSurprised = (Button) findViewById(R.id.btnSurprised);
		btnHandsome = (Button) findViewById(R.id.btnHandsome);

		// 人伦
		btnSingle = (Button) findViewById(R.id.btnSingle);
		btnDouble = (Button) findViewById(R.id.btnDouble);
		btnHome = (Button) findViewById(R.id.btnHome);
		btnSchool = (Button) findViewById(R.id.btnSchool);
		btnWork = (Button) findViewById(R.id.btnWork);

		// 环境
		btnPublic = (Button) findViewById(R.id.btnPublic);
		btnOutside = (Button) findViewById(R.id.btnOutside);
		btnSport = (Button) findViewById(R.id.btnSport);
		btnTraffic = (Button) findViewById(R.id.btnTraffic);
		btnFantasy = (Button) findViewById(R.id.btnFantasy);
		btnEmotion = (Button) findViewById(R.id.btnEmotion);
		btnMindset = (Button) findViewById(R.id.btnMindset);
		btnHappy.setOnClickListener(click);
		btnSad.setOnClickListener(click);
		btnAngry.setOnClickListener(click);
		btnNerd.setOnClickListener(click);
		btnSurprised.setOnClickListener(click);
		btnHandsome.setOnClickListener(click);

		// 人伦
		btnSingle.setOnClickListener(click);
		btnDouble.setOnClickListener(click);
		btnHome.setOnClickListener(click);
		btnSchool.setOnClickListener(click);
		btnWork.setOnClickListener(click);

		// 环境
		btnPublic.setOnClickListener(click);
		btnOutside.setOnClickListener(click);
		btnSport.setOnClickListener(click);
		btnTraffic.setOnClickListener(click);
		btnFantasy.setOnClickListener(click);
		btnEmotion.setOnClickListener(click);
		btnMindset.setOnClickListener(click);

		// The search box text is read only at click time, not cached here.
		etDesc = (EditText) findViewById(R.id.editTextSearchPackage);
		findViewById(R.id.buttonSearch).setOnClickListener(click);
	}

	/**
	 * Dispatches by view id; a new button needs both a setOnClickListener call in initView and a
	 * case here.
	 */
	class mClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// For example, tapping btnHappy starts ThemesActivity with isThemeOrSearch=false and
			// mood="喜", and with no sceneType or desc extra.
			case R.id.btnHappy:// 心情-喜
				startActivity(new Intent()
						.setClass(SearchSceneActivity.this,
								ThemesActivity.class)
						.putExtra("isThemeOrSearch", false)
						.putExtra("mood", "喜"));
				break;
			case R.id.btnAngry:// 心情-怒
				startActivity(new Intent()
						.setClass(SearchSceneActivity.this,
								ThemesActivity.class)
						.putExtra("isThemeOrSearch", false)
						.putExtra("mood", "怒"));
				break;
			case R.id.btnSad:// 心情-哀
				startActivity(new Intent()
						.setClass(SearchSceneActivity.this,
								ThemesActivity.class)
						.putExtra("isThemeOrSearch", false)
						.putExtra("mood", "哀"));
				break;
			case R.id.btnNerds:// 心情-呆
				startActivity(new Intent()
						.setClass(SearchSceneActivity.this,
								ThemesActivity.class)
						.putExtra("isThemeOrSearch", false)
						.putExtra("mood", "呆"));
				break;
			case R.id.btnSurprised:// 心情-惊
				startActivity(new Intent()
						.setClass(SearchSceneActivity.this,
								ThemesActivity.class)
						.putExtra("isThemeOrSearch", false)
						.putExtra("mood", "惊"));
				break;
			case R.id.btnHandsome:// 心情-帅
				startActivity(new Intent()
						.setClass(SearchSceneActivity.this,
								ThemesActivity.class)
						.putExtra("isThemeOrSearch", false)
						.putExtra("mood", "帅"));
				break;

			// 人伦
			case R.id.btnSingle:// 单人
				// For example, btnSingle sends sceneType="1", and btnHome sends SCENE_FAMILY,
				// which is "3".
				startActivity(new Intent()
						.setClass(SearchSceneActivity.this,
								ThemesActivity.class)
						.putExtra("isThemeOrSearch", false)
						.putExtra("sceneType", SCENE_SINGLE));
				break;
			case R.id.btnDouble:// 情侣
				startActivity(new Intent()
						.setClass(SearchSceneActivity.this,
								ThemesActivity.class)
						.putExtra("isThemeOrSearch", false)
						.putExtra("sceneType", SCENE_DOUBLE));
				break;
			case R.id.btnHome:// 家庭
				startActivity(new Intent()
						.setClass(SearchSceneActivity.this,
								ThemesActivity.class)
						.putExtra("isThemeOrSearch", false)
						.putExtra("sceneType", SCENE_FAMILY));
				break;
			case R.id.btnSchool:// 校园
				startActivity(new Intent()
						.setClass(SearchSceneActivity.this,
								ThemesActivity.class)
						.putExtra("isThemeOrSearch", false)
						.putExtra("sceneType", SCENE_SCHOOL));
				break;
			case R.id.btnWork:// 职场
				startActivity(new Intent()
						.setClass(SearchSceneActivity.this,
								ThemesActivity.class)
						.putExtra("isThemeOrSearch", false)
						.putExtra("sceneType", SCENE_WORK));
				break;

			// 环境
			case R.id.btnPublic:// 公共
				// Environment codes continue the numbering, from 公共 at "6" up to 心态 at "12".
				startActivity(new Intent()
						.setClass(SearchSceneActivity.this,
								ThemesActivity.class)
						.putExtra("isThemeOrSearch", false)
						.putExtra("sceneType", SCENE_PUBLIC));
				break;
			case R.id.btnOutside:// 户外
				startActivity(new Intent()
						.setClass(SearchSceneActivity.this,
								ThemesActivity.class)
						.putExtra("isThemeOrSearch", false)
						.putExtra("sceneType", SCENE_OUTSIDE));
				break;
			case R.id.btnSport:// 运动
				startActivity(new Intent()
						.setClass(SearchSceneActivity.this,
								ThemesActivity.class)
						.putExtra("isThemeOrSearch", false)
						.putExtra("sceneType", SCENE_SPORT));
				break;
			case R.id.btnTraffic:// 交通
				startActivity(new Intent()
						.setClass(SearchSceneActivity.this,
								ThemesActivity.class)
						.putExtra("isThemeOrSearch", false)
						.putExtra("sceneType", SCENE_TRAFFIC));
				break;
			case R.id.btnFantasy:// 幻想
				startActivity(new Intent()
						.setClass(SearchSceneActivity.this,
								ThemesActivity.class)
						.putExtra("isThemeOrSearch", false)
						.putExtra("sceneType", SCENE_FANTASY));
				break;
			case R.id.btnEmotion:// 情感
				startActivity(new Intent()
						.setClass(SearchSceneActivity.this,
								ThemesActivity.class)
						.putExtra("isThemeOrSearch", false)
						.putExtra("sceneType", SCENE_EMOTION));
				break;
			case R.id.btnMindset:// 心态
				startActivity(new Intent()
						.setClass(SearchSceneActivity.this,
								ThemesActivity.class)
						.putExtra("isThemeOrSearch", false)
						.putExtra("sceneType", SCENE_MINDSET));
				break;
				
			// Sends whatever is typed, an empty string included, as "desc"; with no break, control
			// falls into default, which only breaks.
			case R.id.buttonSearch:
				startActivity(new Intent()
				.setClass(SearchSceneActivity.this,
						ThemesActivity.class)
				.putExtra("isThemeOrSearch", false)
				.putExtra("desc", etDesc.getText().toString()));

			// Every view this listener is attached to has a case above, so default is reached only
			// for other ids and does nothing.
			default:
				break;
			}
		}
	}
}
