/*
 * Callback contract that receives a user id for menu clicks and for like actions.
 */
package com.quasaro.qclasssdk.interfaces;

public interface OnLikeListener {
     void onMenuClick(String userId);

     void setLike(String userId);
}
