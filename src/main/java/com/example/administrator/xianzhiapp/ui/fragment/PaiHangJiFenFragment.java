/*
 * Shows one points ranking list. A PaiHangJiFenBean and a type code go into the fragment
 * arguments, and initData reads them back to fill the ListView through a PaiHangJiFenAdapter.
 */
package com.example.administrator.xianzhiapp.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseFragment;
import com.example.administrator.xianzhiapp.model.PaiHangJiFenBean;
import com.example.administrator.xianzhiapp.ui.adapter.PaiHangJiFenAdapter;

@SuppressLint("ValidFragment")
public class PaiHangJiFenFragment extends BaseFragment {

    private ListView listView;
    private PaiHangJiFenBean paiHangBean;
    private PaiHangJiFenAdapter adapter;
    private int type;

    public PaiHangJiFenFragment() {
    }

    @SuppressLint("ValidFragment")
    public PaiHangJiFenFragment(PaiHangJiFenBean paiHangBean, int type) {
        Bundle bundle=new Bundle();
        bundle.putSerializable("paiHangBean",paiHangBean);
        bundle.putInt("type",type);
        setArguments(bundle);
    }

    @Override
    public int initLayout() {
        return R.layout.fragment_paihang2;
    }

    @Override
    public void initView(View view) {
        listView=bindView(R.id.paihang_lv);
    }

    @Override
    public void initData() {
        paiHangBean=(PaiHangJiFenBean)getArguments().getSerializable("paiHangBean");
        type=getArguments().getInt("type");
        // Types 1 and 2 both create the adapter and forward the type; any other value leaves the
        // list with no adapter and so empty.
        if(type==1) {
            adapter = new PaiHangJiFenAdapter(context);
            adapter.setPaiHangBean(paiHangBean,1);
            listView.setAdapter(adapter);
        }else if(type==2){
            adapter = new PaiHangJiFenAdapter(context);
            adapter.setPaiHangBean(paiHangBean,2);
            listView.setAdapter(adapter);
        }

    }


}
