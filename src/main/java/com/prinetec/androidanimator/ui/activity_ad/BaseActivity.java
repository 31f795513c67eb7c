/*
 * Activity base that stores itself in context once onCreate has run, so subclasses have a Context
 * field to use.
 */
package com.prinetec.androidanimator.ui.activity_ad;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity
{
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
    }
}
