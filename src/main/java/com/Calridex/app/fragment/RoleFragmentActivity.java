package com.Calridex.app.fragment;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.R;
import com.Calridex.app.adapter.FragmentRoleAdapter;
import com.Calridex.app.item.FragmentRoleItem;

import java.util.ArrayList;

public class RoleFragmentActivity extends Fragment {
	private View view;
	private FragmentRoleAdapter adapter;
	private ListView lv;
	private ArrayList<FragmentRoleItem> data;
	private ArrayList<FragmentRoleItem> defaultData;
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view==null){
			view = inflater.inflate(R.layout.simple_list, container, false);
			lv = (ListView)view.findViewById(R.id.listView);
		}
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Every resume shows the dialog and rereads the whole table from the database. A dialog
		// still up from a read that has not ended goes first, as the handler closes only the last.
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(getActivity(), "数据获取中，请稍候", "");
		data = new ArrayList<FragmentRoleItem>();
		initData();
	}
	
	private void initData(){
		// The cursor is read off the main thread, and the result is handed back through handler.
		// That Handler is bound to the looper of the thread that constructs the fragment.
		// The worker fills the list of this resume, so a later resume can't swap it mid-read.
		final ArrayList<FragmentRoleItem> data = this.data;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				DBFaceDetail dbFaceDetail = new DBFaceDetail(getActivity().getApplicationContext());
				Cursor faceDetailCursor  = dbFaceDetail.select(null, null);
				// On an empty cursor moveToFirst leaves it after the last row, so the loop is
				// skipped and an empty list is shown.
				faceDetailCursor.moveToFirst();
				while (!faceDetailCursor.isAfterLast()) {
					FragmentRoleItem fragmentRoleItem = new FragmentRoleItem();
					// Each column name must exist in the cursor, or getColumnIndex returns -1 and
					// getString fails.
					fragmentRoleItem.setFaceImagePath(faceDetailCursor.getString(faceDetailCursor.getColumnIndex("imgname")));
					fragmentRoleItem.setIsLeader(faceDetailCursor.getString(faceDetailCursor.getColumnIndex("islead")));
					fragmentRoleItem.setName(faceDetailCursor.getString(faceDetailCursor.getColumnIndex("name")));
					fragmentRoleItem.setRoleID(faceDetailCursor.getString(faceDetailCursor.getColumnIndex("roleId")));
					fragmentRoleItem.setScreenshot(faceDetailCursor.getString(faceDetailCursor.getColumnIndex("screenshot")));
					fragmentRoleItem.setGender(faceDetailCursor.getString(faceDetailCursor.getColumnIndex("gender")));
					data.add(fragmentRoleItem);
					faceDetailCursor.moveToNext();
				}
				// The list on screen is left as it is until handler sets the new one.
				defaultData = data; 
				faceDetailCursor.close();
				dbFaceDetail.close();
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(progressDialog!=null&&progressDialog.isShowing()){
				progressDialog.dismiss();
				progressDialog = null;
			}
			// A new adapter is set each time rather than notifying the old one.
			adapter = new FragmentRoleAdapter(getActivity(), defaultData);
			lv.setAdapter(adapter);
		}
	};
}
