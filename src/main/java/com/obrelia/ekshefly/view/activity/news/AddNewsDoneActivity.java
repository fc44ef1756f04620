package com.obrelia.ekshefly.view.activity.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.utilities.LocaleHelper;

/**
 * Confirmation screen that stays up for 2.5 seconds and then opens the news list.
 */
public class AddNewsDoneActivity extends AppCompatActivity {
    private Thread closeThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponent();
        initIntentData();
        closeActivity();
    }

    private void initComponent(){
        setContentView(R.layout.add_news_done_activity);
    }

    private void initIntentData(){
        getIntent();
    }
    private void closeActivity(){
        // Waits on a background thread so the UI thread keeps drawing the confirmation. An
        // interrupt (the screen destroyed) ends the wait without opening the news list.
        closeThread = new Thread(){
            @Override
            public void run(){
                try{
                    sleep(2500);
                }catch (InterruptedException e){
                    return;
                }
                //finishing activity in background
                finish();
                //go to news list
                Intent intent = new Intent(AddNewsDoneActivity.this, NewsActivity.class);
                startActivity(intent);
            }

        };
        closeThread.start();//start thread

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeThread.interrupt();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
