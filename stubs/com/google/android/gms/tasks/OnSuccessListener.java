// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), not the real library.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
