package com.fenlevex.android.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * A helper that follows the lifecycle of the FenlevexActivity it is added to.
 */
public interface ActivityHook {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
