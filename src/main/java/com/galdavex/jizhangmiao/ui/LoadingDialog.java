/*
 * Full-screen loading dialog whose layout shows the loading animation, which UserManager loads
 * into its image view when the dialog is first created.
 */
package com.galdavex.jizhangmiao.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.galdavex.jizhangmiao.R;
import com.galdavex.jizhangmiao.utils.UserManager;

/**
 * description：加载圈
 */
public class LoadingDialog extends Dialog {


    public LoadingDialog(Context context) {
        super(context, R.style.FullScreenDialog);

    }

    /**
     * This constructor also uses the FullScreenDialog style; themeResId is not passed on.
     */
    public LoadingDialog(Context context, int themeResId) {
        super(context, R.style.FullScreenDialog);

    }

    private ImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        img = findViewById(R.id.img);
        UserManager.getInstance().setGif(R.drawable.loading, img);
    }

}
