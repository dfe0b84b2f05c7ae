/*
 * Feedback screen with a text field and a send label. Send checks that the trimmed text is not
 * empty, then shows a success toast and closes; back closes the screen at once.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.util.AppUtils;

public class ProblemActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIv;
    private TextView sendTv;
    private EditText yijianEt;
    @Override
    protected int getLayout() {
        return R.layout.activity_problem;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);
        backIv= bindView(R.id.problem_back_iv);
        sendTv= bindView(R.id.send_tv);
        yijianEt= bindView(R.id.yijian_et);
        backIv.setOnClickListener(this);sendTv.setOnClickListener(this);

    }

    /**
     * There is no data to load for this screen.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.problem_back_iv:
                finish();
                break;
            case R.id.send_tv:
                // Trimming makes whitespace-only input count as empty, which keeps the screen open
                // and shows a prompt toast.
                if(yijianEt.getText().toString().trim().length()==0){
                    Toast.makeText(this,"请发表你的意见",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this,"发送成功",Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }
}
