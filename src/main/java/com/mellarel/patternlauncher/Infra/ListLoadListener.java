package com.mellarel.patternlauncher.Infra;

/*A callback for async tasks*/

public interface ListLoadListener {
    /**
     * delegateName names the producing task, such as "ListLoaderTask".
     */
    void onResult(Object returnedObj, String delegateName);
}
