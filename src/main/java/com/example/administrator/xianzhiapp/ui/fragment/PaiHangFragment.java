/*
 * Shows one ranking list. The PaiHangBean and a type code travel in the fragment arguments, and
 * initData reads them back and hands both to a PaiHangAdapter for the ListView.
 */
package com.example.administrator.xianzhiapp.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseFragment;
import com.example.administrator.xianzhiapp.model.PaiHangBean;
import com.example.administrator.xianzhiapp.ui.adapter.PaiHangAdapter;

@SuppressLint("ValidFragment")
public class PaiHangFragment extends BaseFragment {

    private ListView listView;
    private PaiHangBean paiHangBean;
    private PaiHangAdapter adapter;
    private int type;

    public PaiHangFragment() {
    }

    @SuppressLint("ValidFragment")
    public PaiHangFragment(PaiHangBean paiHangBean, int type) {
        Bundle bundle=new Bundle();
        bundle.putSerializable("paiHangBean",paiHangBean);
        bundle.putInt("type",type);
        setArguments(bundle);
    }

    @Override
    public int initLayout() {
        return R.layout.fragment_paihang;
    }

    @Override
    public void initView(View view) {
        listView=bindView(R.id.paihang_lv);
    }

    @Override
    public void initData() {
        paiHangBean=(PaiHangBean)getArguments().getSerializable("paiHangBean");
        type=getArguments().getInt("type");
        // Types 1 and 2 both build the adapter and pass the type on; any other type leaves the
        // list without an adapter.
        if(type==1) {
            adapter = new PaiHangAdapter(context);
            adapter.setPaiHangBean(paiHangBean,1);
            listView.setAdapter(adapter);
        }else if(type==2){
            adapter = new PaiHangAdapter(context);
            adapter.setPaiHangBean(paiHangBean,2);
            listView.setAdapter(adapter);
        }

    }


}
