/*
 * Shows the saved users as a list and lets one be picked, added, edited or deleted.
 * onActivityCreated runs InitParameter first: it loads the rows from UserDB, binds the adapter and
 * wires row taps. Only then do InitInterface and InitTouch run, because the editor button handler
 * calls into that adapter. A tap outside editor mode selects the user into the shared
 * Variable.NowUser and opens the sync screen. A tap in editor mode, or on the add row, opens the
 * edit screen instead. PageLock makes sure only one navigation transaction is committed per tap
 * burst.
 */
package com.dalrito.tempmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.sql.UserDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Home_UserFragment extends Fragment {
	/**
	 * Inflated root kept from onCreateView so InitParameter can find the list inside it.
	 */
	private View view;
	private List<HashMap<String, Object>> mData;
	private MyAdapter adapter;
	private ListView listView;
	/**
	 * Set true once a navigation commits, so later taps and a second GoTo call do nothing;
	 * InitParameter clears it each time onActivityCreated runs.
	 */
	private boolean PageLock = false;
	/**
	 * Toggled by the editor button; decides whether a row tap opens sync or edit and whether
	 * delete buttons are shown.
	 */
	private boolean EditorMode = false;
	
	@Override  
	public void onAttach(Activity activity) {
		super.onAttach(activity);  
	}
    
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	//取得元件為了之後取回填入值用
		view = inflater.inflate(R.layout.fragment_home_user, container,false);   
        return view; 
    }
    
    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {	
		
        super.onActivityCreated(savedInstanceState);
        Log.d("=====>","AppleFragment onActivityCreated");
        InitParameter();
        InitInterface();
        InitTouch();
        
    }
    
    public void InitParameter(){
    	Variable.NowPage = Variable.Page.Home_UserFragment;
    	PageLock = false;
    	EditorMode = false;
    	mData = getData();
		adapter = new MyAdapter(Variable.NowActivity);
        listView = (ListView)view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,long id) {
	            if(PageLock==true){return ;}
	            // Example: outside editor mode, a tap on a row with id 3 selects user 3 and goes
	            // to sync. Any tap in editor mode, or on the add row (id -1), takes the else
	            // branch and goes to edit.
	            if(EditorMode==false && Integer.valueOf(mData.get(position).get("id").toString())!=-1){
					if(Variable.NowUser==null){Variable.NowUser=new UserDB(Variable.NowActivity,(Integer) mData.get(position).get("id"));}
		            else {Variable.NowUser.Select((Integer) mData.get(position).get("id"));}
		            GoToSync();
				}
				else{
					// A UserDB must exist before Select or InsertData can be called, so one is
					// created with id 0 when none is held yet.
					if(Variable.NowUser==null){Variable.NowUser=new UserDB(Variable.NowActivity,0);}
					if(Integer.valueOf(mData.get(position).get("id").toString())!=-1){
				         Variable.NowUser.Select((Integer) mData.get(position).get("id"));
					}
					else {
						 // The add row has no user behind it, so a new record is inserted and the
						 // edit screen opens on it.
						 Variable.NowUser.InsertData();
					}
		             GoToEdit();
				}
			}
		});
		
		// Applies the normal-mode look without touching the adapter (deleteMode false), since no
		// row views exist yet at this point.
		Show_EditorMode(EditorMode,false);
	}
	
	
    public void InitInterface(){
    	View HomeFLayout = getView().findViewById(R.id.Home_UserFLayout);
    	MRAActivity.LayoutScanner(HomeFLayout);
	}  
	
    public void InitTouch(){
    	
    	Button EditorBut = (Button) getView().findViewById(R.id.EditorBut);
	    //設定按鈕指定事件
	    EditorBut.setOnClickListener(new View.OnClickListener() {   
	          public void onClick(View v) {   
	        	  if(EditorMode==true){EditorMode = false;}
	        	  else{EditorMode = true;}
	        	  Show_EditorMode(EditorMode,true);
	          }   
	    });  
	}
    
    public void Show_EditorMode(boolean editorMode,boolean deleteMode){
    	
    	Button EditorBut = (Button) getView().findViewById(R.id.EditorBut);
    	TextView EditorText = (TextView) getView().findViewById(R.id.EditorText);
    	if(editorMode==false){
			EditorBut.setBackgroundResource(R.drawable.share_but_edit_l);
			EditorText.setTextColor(getResources().getColor(R.color.TextBlack));
		}
		else{
			EditorBut.setBackgroundResource(R.drawable.share_but_edit_h);
			EditorText.setTextColor(getResources().getColor(R.color.DeepBlue));
		}
    	// Row visibility is changed only when asked, which keeps the initial call and the
    	// post-delete reset from walking the adapter's views.
    	if(deleteMode==true){adapter.Show_DeleteBtn(editorMode);}
	}

    /**
     * Each entry of UserDB.GetAllName is read as [id, name], and the id must parse as an integer.
     * An add row with id -1 is appended only while there are fewer than five users. Example: three
     * users give four rows, the last being the add row; five users give five rows and no add row.
     */
    private List<HashMap<String, Object>> getData() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		String[][] DataArry = UserDB.GetAllName();
		int i=0;
		for(i=0; i<DataArry.length;i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("img", R.drawable.home_user_user);
			map.put("id",Integer.valueOf( DataArry[i][0]));
			map.put("name", DataArry[i][1]);
			list.add(map);
		}
		if(DataArry.length<5){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("img", R.drawable.home_user_add);
			map.put("id",-1);
			map.put("name",Variable.NowActivity.getString(R.string.home_home_create));
			list.add(map);
		}
		return list;
	}
	
	public void showInfo(int position) {
		getData();
	}
	
	
	/**
	 * Swaps HomeFLayout's content for the sync screen with slide animations and pushes it on the
	 * back stack, so Back returns to this list.
	 */
	public void GoToSync(){  
    	if(PageLock==true){return ;}
        PageLock = true;
        Fragment newFragment = new Home_SyncFragment();
        Variable.NowFragmentTx = getFragmentManager().beginTransaction();
        Variable.NowFragmentTx.setCustomAnimations(R.anim.next_slide_in, R.anim.next_slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
        Variable.NowFragmentTx.replace(R.id.HomeFLayout, newFragment);
        Variable.NowFragmentTx.addToBackStack(null);
        Variable.NowFragmentTx.commit();
    }
	
	/**
	 * Same transaction as GoToSync but opens the edit screen, working on whichever user
	 * Variable.NowUser holds.
	 */
	public void GoToEdit(){  
    	if(PageLock==true){return ;}
        PageLock = true;
        Fragment newFragment = new Home_EditFragment();
        Variable.NowFragmentTx = getFragmentManager().beginTransaction();
        Variable.NowFragmentTx.setCustomAnimations(R.anim.next_slide_in, R.anim.next_slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
        Variable.NowFragmentTx.replace(R.id.HomeFLayout, newFragment);
        Variable.NowFragmentTx.addToBackStack(null);
        Variable.NowFragmentTx.commit();
    }
	
	
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("Kimi","onDestroyView()............");
	}
	
	/**
	 * Keeps one inflated view per row in mView so Show_DeleteBtn can reach every row already
	 * shown, not just the ones the ListView hands back.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private View[] mView;
		
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// mView is sized from mData on the first getCount call. After a delete a new adapter
			// is built, so the array always matches the list it was made for.
			if(mView==null){mView = new View[mData.size()];}
			return mData.size();
		}

		public Object getItem(int position) 
		{
			return null;
		}

		public long getItemId(int position) 
		{
			return 0;
		}
		

		/**
		 * Only a freshly inflated view is filled and recorded in mView. A view passed back in is
		 * returned unchanged only when it is the one recorded for this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView==null || mView[position]!=convertView){
				convertView = mInflater.inflate(R.layout.item_user, null);
				InitInterface(convertView,position);
			}
			return convertView;
		}
		
		
		/**
		 * Fills the name and image, starts the delete text hidden and tags it with the row's user
		 * id. The click handler then reads the id back from the tag rather than from the position.
		 */
		public void InitInterface(View convertView,final int position) {
		
			TextView NameText = (TextView) convertView.findViewById(R.id.NameText);
			NameText.setText(mData.get(position).get("name").toString());
			
			ImageView PhotosView = (ImageView ) convertView.findViewById(R.id.PhotosView);
			PhotosView.setImageResource((Integer) mData.get(position).get("img"));
			
			TextView DeleteBtn = (TextView) convertView.findViewById(R.id.DeleteText);
			DeleteBtn.setVisibility(android.view.View.GONE);
			DeleteBtn.setTag(mData.get(position).get("id"));
			DeleteBtn.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			        Log.d("kimi","Kimi=OnClick:"+v.getTag());
			        Show_AlertDialog((Integer) v.getTag());
			    }
			});
			mView[position] = convertView;
			MRAActivity.LayoutScanner(convertView);  
		}
		
		/**
		 * Yes deletes the user from the database, rebuilds mData and installs a fresh adapter so
		 * mView matches the shorter list. It then drops back out of editor mode without touching
		 * the new adapter's rows.
		 */
		public void Show_AlertDialog(final int user_id) {
			
			AlertDialog.Builder alert = new AlertDialog.Builder(Variable.NowActivity);
			alert.setTitle(Variable.NowActivity.getString(R.string.share_but_warning));
			alert.setMessage("Are you sure that you want to permanently delete the user?");
			alert.setPositiveButton(Variable.NowActivity.getString(R.string.share_but_yes),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
    			   UserDB.DeleteData(user_id);
    			   mData.clear();
    			   mData = getData();
    			   adapter = new MyAdapter(Variable.NowActivity);
    			   listView.setAdapter(adapter);
    			   EditorMode = false;
   	        	   Show_EditorMode(EditorMode,false);
				}
			});
			alert.setNegativeButton(Variable.NowActivity.getString(R.string.share_but_no),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
					//canceled.
				}
			});
			alert.show();
		}
		/**
		 * Entering editor mode hides the "add" row (id -1) and shows the delete buttons. Leaving
		 * it does the reverse. Rows not yet shown have no entry in mView and are skipped.
		 */
		public void Show_DeleteBtn(boolean editor) {
			int i=0;
			for(i=0;i<mView.length;i++){
			   if(mView[i]==null){continue;}
			   TextView DeleteText = (TextView) mView[i].findViewById(R.id.DeleteText);
			   if(editor==false){
				   if(Integer.valueOf(mData.get(i).get("id").toString())==-1){
					   mView[i].setVisibility(android.view.View.VISIBLE);
				   }
				   else{DeleteText.setVisibility(android.view.View.GONE);}
			   }
			   else{
				   if(Integer.valueOf(mData.get(i).get("id").toString())==-1){
					   mView[i].setVisibility(android.view.View.GONE);
				   }
				   else{DeleteText.setVisibility(android.view.View.VISIBLE);}
			   }
			}
		}
	}
}
