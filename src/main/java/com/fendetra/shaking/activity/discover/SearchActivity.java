/*
 * Shows the saved search history under a search box and opens SearchResultActivity for a typed or
 * tapped key. The history is kept as one preference string: it is split into the in-memory list in
 * onCreate before the views exist, and rebuilt and written back each time a new key is searched.
 * MyListAdapter shows every history entry plus a trailing clear row, and the item click handler
 * tells the two apart by position. The hasStartSearch flag, reset in onResume, lets the keyboard
 * action start at most one search each time the screen becomes visible.
 */
package com.fendetra.shaking.activity.discover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.utils.SoftInputUtils;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;

import java.util.ArrayList;

/**
 * 界面：搜索界面
 */
public class SearchActivity extends Activity {
private Context context;
private UserInfoPreUtil prefUtil;
/**
 * Separator that joins history entries into one stored string; String.split reads it as a regex,
 * but it has no special characters, so it matches literally.
 */
private final String SPLIT_KEY="&SH&";
private TextView backBtn;
private ImageButton delBtn;
private EditText editText;
private ListView listview;
private LayoutInflater inflater;
/**
 * Entries in the order they were first searched; list rows and the stored string are both built
 * from this list.
 */
private ArrayList<String> history=new ArrayList<String>();
private MyListAdapter mAdapter;
/**
 * Starts true and is set to false in onResume, so a search can be started from the keyboard only
 * after the activity has resumed.
 */
private boolean hasStartSearch=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        context=this;
        prefUtil=UserInfoPreUtil.getInstance(context);
        inflater=LayoutInflater.from(context);
        getSearchHistory();
        initSearchBar();
    }

    private void initSearchBar() {
        backBtn=(TextView)findViewById(R.id.back_btn);
        delBtn=(ImageButton)findViewById(R.id.del_btn);
        editText=(EditText)findViewById(R.id.search_edit);
        listview=(ListView)findViewById(R.id.listview);
        mAdapter=new MyListAdapter();
        
        backBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
            finish();
          }
        });
        delBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
            editText.setText("");
          }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
            if(!hasStartSearch){
                SoftInputUtils.closeInput(getApplicationContext(), editText);
                String key=editText.getText().toString();
                startSearch(key);
                // This branch only runs while the flag is false, so the flag always becomes true
                // here; later editor actions return false until onResume clears it again.
                hasStartSearch=hasStartSearch?false:true;
                return true;
            }
            return false;
          }
        });
        
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            // 点击清除记录
            if(position==history.size()){
                // The clear row is the extra last row added by getCount, at index history.size().
                clearHistory();
            }
            //点击搜索记录
            else{
                String key=history.get(position);
                startSearch(key);
            }
          }
        });  
    }

    @Override
    protected void onResume() {
        super.onResume();
        hasStartSearch=false;
    }
    
    protected void clearHistory(){
        if(history!=null&&mAdapter!=null){
            history.clear();
            mAdapter.notifyDataSetChanged();
            // Writing an empty string means getSearchHistory loads no entries next time.
            prefUtil.setSpSearchHistoryKey("");
        }
    }
    
    protected void startSearch(String key){
        // Saved before the new screen opens, so a new key is already in the list when the user
        // comes back.
        saveSearchHistory(key);
        Intent intent=new Intent();
        intent.putExtra("searchKey", key);
        intent.setClass(context, SearchResultActivity.class);
        startActivity(intent);
    }
    
    private void saveSearchHistory(String key){
        // A key already in the history is not added again and keeps its old place.
        boolean needCreate=true;
        for (String text : history) {
            if(key.equals(text)){
                needCreate=false;
                break;
            }
        }
        if(needCreate){
            // Each entry is prefixed with the separator, e.g. history [a, b] plus new key c is
            // stored as "&SH&a&SH&b&SH&c".
            String value="";
            for (String text : history) {
                value=value+SPLIT_KEY+text;
            }
            prefUtil.setSpSearchHistoryKey(value+SPLIT_KEY+key);
            history.add(key);
            mAdapter.notifyDataSetChanged();
        }
    }
    private void getSearchHistory(){
        String key=prefUtil.getSpSearchHistoryKey();
        if(key!=null){
            // A string that starts with the separator splits into a leading empty piece, which the
            // isEmpty check below drops.
            String[] texts=key.split(SPLIT_KEY);
            if(texts!=null){
                for (String text : texts) {
                    if(!StringUtil.isEmpty(text)){
                        history.add(text);
                    }
                }
            }
        }
    }
    /**
     * Rows 0 to history.size()-1 are history entries and the last row is the clear row; with no
     * history the list is empty and the clear row is hidden.
     */
    class MyListAdapter extends BaseAdapter{
        private final int TYPE_CLEAR_ITEM=0;
        private final int TYPE_NORMAL_ITEM=1;
        private final int TYPE_COUNTS=2;

        @Override
        public int getCount() {
         // Two entries give three rows; zero entries give zero rows, not one.
         return history.size()>0 ? history.size()+ 1:0;
        }

        @Override
        public int getItemViewType(int position) {
          int type=TYPE_NORMAL_ITEM;
          // Only the last row is the clear type, which matches the click handler's position check.
          if(position==getCount()-1){
              type=TYPE_CLEAR_ITEM;
          }
          return type;
        }

        @Override
        public int getViewTypeCount() {
          return TYPE_COUNTS;
        }

        @Override
        public Object getItem(int arg0) {
          return null;
        }

        @Override
        public long getItemId(int arg0) {
          return 0;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
          switch (getItemViewType(position)) {
            //清除历史项
            case TYPE_CLEAR_ITEM:
                if(contentView==null){
                    contentView=inflater.inflate(R.layout.activity_search_item_history_clear, null);
                }
                break;
            //历史记录项
            case TYPE_NORMAL_ITEM:
                if(contentView==null){
                    contentView=inflater.inflate(R.layout.activity_search_item_history, null);
                }
                TextView titleText=(TextView) contentView.findViewById(R.id.history_text);
                // Only history rows reach this line, so position is always below history.size().
                titleText.setText(history.get(position));
                break;
          }
          return contentView;
        }
        
    }
}
