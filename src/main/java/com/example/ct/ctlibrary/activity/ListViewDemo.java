/*
 * Shows the nine fixed title strings as rows of a MyListView, one string per row, using the
 * platform's built-in one-line list item layout.
 */
package com.example.ct.ctlibrary.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.example.ct.ctlibrary.R;
import com.example.ct.ctlibrary.my_view.MyListView;

public class ListViewDemo extends Activity {
    private MyListView listView ;
    private String[] titles = {
            "单冲流量","白名单管理","白名单方案查询","订单明细","合同监控","pic6","pic7","pic8","pic9"
    } ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_demo);
        initView();

    }

    public void  initView(){

        // The list_view element in list_view_demo must be a MyListView, or this assignment throws
        // ClassCastException.
        listView = findViewById(R.id.list_view) ;
        // The MyListView constructor has already added its header and footer, so these nine rows
        // sit between those two hidden rows.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

}
