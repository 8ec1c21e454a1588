package com.valrador.camera3d.base;

import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Base of the screens that talk to a server through Volley.
 */
public class BaseServerActivity extends BaseActivity {

    protected RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate runs first, and the application context keeps the queue from holding this
        // activity.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
    }
}
