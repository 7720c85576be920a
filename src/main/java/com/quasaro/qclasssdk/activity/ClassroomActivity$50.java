/*
 * Handles one incoming control message. The raw text goes through EasyLiveHelper.processMsg, is
 * parsed as JSON, and is dispatched twice: first on its type field, then on its subcommand field.
 * Type handling covers the media switch value, the class timer, screen share and reconnect
 * notices. Subcommand handling covers host change, likes, removal, talk limits, audio or video
 * mode, and per-user mic or camera. Branches change shared activity state such as
 * mOperationMenuBeanList, mUserInfoList and the talk and video flags; adapter and menu-button
 * updates go through runOnUiThread with the nested $50 runnables.
 */
package com.quasaro.qclasssdk.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.c.a.j;
import com.obnelor.graffitiview.bean.ClockBean;
import com.obnelor.talklive.easylive.base.EasyLiveHelper;
import com.obnelor.talklive.imsdk.bean.ReconnectIMBean;
import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.adapter.SortMemberAdapter;
import com.quasaro.qclasssdk.bean.MemberInfo;
import com.quasaro.qclasssdk.bean.OperationMenuBean;
import com.quasaro.qclasssdk.bean.ShareScreenInfoBean;
import com.quasaro.qclasssdk.utils.sort.SortUtils;

import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

class ClassroomActivity$50 implements Runnable {
    final ClassroomActivity activity;
    final String rawData;

    ClassroomActivity$50(ClassroomActivity activity, String rawData) {
        this.activity = activity;
        this.rawData = rawData;
    }

    @Override
    public void run() {
        String data = EasyLiveHelper.processMsg(this.rawData);
        // state holds the media switch value for the later mic and camera branches. For any other
        // type it stays empty, so those branches change no status and toggle nothing.
        String state = "";
        // The parser object is created on first use and kept on the activity for later messages.
        if (this.activity.mGson == null) {
            this.activity.mGson = new j();
        }

        try {
            JSONObject json = new JSONObject(data);
            String type = json.getString("type");
            if (type.equals("media")) {
                // A media message only records its switch value here; its effect comes from the
                // subcommand handling below.
                state = json.getString("switch");
            } else if (type.equals("timer")) {
                // A timer message shows the class-start toast, then passes the parsed ClockBean to
                // setTimerDate.
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.course_detail_live_start_class), 0).show();
                ClockBean clockBean = (ClockBean) this.activity.mGson.a(json.toString(), ClockBean.class);
                this.activity.setTimerDate(clockBean);
            } else if (type.equals("sharescreen")) {
                ShareScreenInfoBean.MessageBean shareScreenInfoBean = (ShareScreenInfoBean.MessageBean) this.activity.mGson.a(json.toString(), ShareScreenInfoBean.MessageBean.class);
                // For screen share, open plays the stream only when liveurl is non-empty, close
                // stops it, and other subcommands do nothing here.
                if (shareScreenInfoBean.getSubcommand().equals("open")) {
                    String url = shareScreenInfoBean.getLiveurl();
                    if (!TextUtils.isEmpty(url)) {
                        this.activity.playVideoStream(url);
                    }
                } else if (shareScreenInfoBean.getSubcommand().equals("close")) {
                    this.activity.stopVideoStream();
                }
            } else if (type.equals("reconnect")) {
                ReconnectIMBean.MessageBean reconnectIMBean = (ReconnectIMBean.MessageBean) this.activity.mGson.a(json.toString(), ReconnectIMBean.MessageBean.class);
                int id = reconnectIMBean.getUserid();
                String account = reconnectIMBean.getUseraccount();
                // The name is the second piece after splitting the account on ':' or '@'; for
                // example "x:bob@y" gives "bob". An account with neither character throws here,
                // and the catch drops the rest of the message.
                String name = account.split(":|@")[1];
                // A reconnect by the host always shows the teacher notice. Anyone else's reconnect
                // is announced only in room type 1, or in room type 2 when the local user is the
                // host.
                if (id == this.activity.mHostID) {
                    Toast.makeText(this.activity, this.activity.getResources().getString(R.string.course_detail_teacher_reconnect), 0).show();
                } else if (this.activity.mRoomType == 1 || this.activity.mRoomType == 2 && this.activity.mUserID == this.activity.mHostID) {
                    Toast.makeText(this.activity, name + this.activity.getResources().getString(R.string.course_detail_user_reconnect), 0).show();
                }
            }

            // Every message continues into subcommand handling whatever its type. getString throws
            // when the key is absent, so such a message ends in the catch after its type handling
            // has run.
            String subcommand = json.getString("subcommand");
            // A missing userid defaults to 0.
            int id = json.has("userid") ? json.getInt("userid") : 0;
            OperationMenuBean menuBean;
            Iterator iterator;
            OperationMenuBean menu;
            if (subcommand.equals("changehost")) {
                // If the new host is this user, its local video moves into the remote container,
                // mAnchorID and mAnchor are set, the menu is hidden and mContainer is shown.
                // Otherwise mAnchor is cleared, the opposite visibility is applied, and mAnchorID
                // is left as it was.
                if (id == this.activity.mUserID) {
                    EasyLiveHelper.setupLocalVideo(this.activity.mFlRemoteVideoViewContainer, false);
                    this.activity.mAnchorID = id;
                    this.activity.mAnchor = true;
                    this.activity.showOrHideMenu(false);
                    this.activity.mContainer.setVisibility(0);
                } else {
                    this.activity.mAnchor = false;
                    this.activity.showOrHideMenu(true);
                    this.activity.mContainer.setVisibility(8);
                }

                // The member adapter receives the new anchor id only while the member list is
                // active.
                if (this.activity.member_pressed) {
                    this.activity.mSortMemberAdapter.mAnchorID = this.activity.mAnchorID;
                    this.activity.mSortMemberAdapter.notifyDataSetChanged();
                }
            } else if (subcommand.equals("like")) {
                String name = "";

                MemberInfo.ListBean listBean;
                // Each member entry whose userid string matches gets one more like, and the last
                // match supplies the toast name. With no match, the toast shows the text alone.
                if (this.activity.mUserInfoList != null)
                for (iterator = this.activity.mUserInfoList.iterator(); iterator.hasNext(); ) {
                    listBean = (MemberInfo.ListBean) iterator.next();
                    if (listBean.getUserid().equals("" + id)) {
                        name = listBean.getUsername();
                        listBean.setLikenum(listBean.getLikenum() + 1);
                    }
                }

                // Only the liked user sees the showGif effect.
                if (id == this.activity.mUserID) {
                    this.activity.showGif();
                }

                Toast.makeText(this.activity, name + this.activity.getResources().getString(R.string.get_a_like), 0).show();
                // The sorted member list is rebuilt from mUserInfoList and sorted again with
                // mPinyinComparator so the adapter gets the new counts.
                if (this.activity.mUserInfoList != null) {
                    this.activity.mSourceDateList = SortUtils.filledData(this.activity.mCharacterParser, this.activity.mUserInfoList);
                    Collections.sort(this.activity.mSourceDateList, this.activity.mPinyinComparator);
                }

                // The adapter is created here if it is missing, so the posted $50$1 has one to
                // update.
                if (this.activity.mSortMemberAdapter == null) {
                    this.activity.mSortMemberAdapter = new SortMemberAdapter(this.activity, this.activity.mSourceDateList, this.activity.mHostID, this.activity.mUserID, this.activity.mUserType, this.activity.mRoomType, this.activity);
                    this.activity.mSortMemberAdapter.mAnchorID = this.activity.mAnchorID;
                }

                this.activity.runOnUiThread(new ClassroomActivity$50$1(this));
            } else if (subcommand.equals("goout")) {
                // goout acts only on the user it names, who leaves the room with the
                // received-goout message.
                if (id == this.activity.mUserID) {
                    this.activity.leaveCourseRoom(this.activity.getResources().getString(R.string.course_detail_live_receive_goout));
                }
            } else if (subcommand.equals("limittalk")) {
                // id -1 addresses every member
                if (id == this.activity.mUserID || id == -1) {
                    this.activity.isLimitTalk = true;
                    Toast.makeText(this.activity, this.activity.getResources().getString(R.string.course_detail_live_receive_limit_talk), 0).show();
                }

                // The menu list is walked so the matching user's entry loses speak permission.
                if (this.activity.mOperationMenuBeanList != null) {
                    iterator = this.activity.mOperationMenuBeanList.iterator();

                    while (iterator.hasNext()) {
                        menuBean = (OperationMenuBean) iterator.next();
                        if (menuBean.getUseId().equals("" + id)) {
                            menuBean.setSpeakStatus(false);
                        } else if (id == -1) {
                            menuBean.setSpeakStatus(false);
                            this.activity.runOnUiThread(new ClassroomActivity$50$2(this));
                        }
                    }
                }
            } else if (subcommand.equals("allowtalk")) {
                // Mirrors limittalk: the local flag is cleared for the named user or for -1, and
                // speak status goes back to true.
                if (id == this.activity.mUserID || id == -1) {
                    this.activity.isLimitTalk = false;
                    Toast.makeText(this.activity, this.activity.getResources().getString(R.string.course_detail_live_receive_allow_talk), 0).show();
                }

                if (this.activity.mOperationMenuBeanList != null) {
                    iterator = this.activity.mOperationMenuBeanList.iterator();

                    while (iterator.hasNext()) {
                        menuBean = (OperationMenuBean) iterator.next();
                        if (menuBean.getUseId().equals("" + id)) {
                            menuBean.setSpeakStatus(true);
                        } else if (id == -1) {
                            menuBean.setSpeakStatus(true);
                            this.activity.runOnUiThread(new ClassroomActivity$50$3(this));
                        }
                    }
                }
            } else if (subcommand.equals("switchToVideo")) {
                // isVideoMode is set before the switch call; the reset in ClassroomActivity$45
                // also reads it to choose its placeholder.
                this.activity.isVideoMode = true;
                this.activity.switchToVideoMode();
            } else if (subcommand.equals("switchToAudio")) {
                this.activity.isVideoMode = false;
                this.activity.switchToAudioMode();
            } else if (subcommand.equals("mic")) {
                // The entry for id records on or off from state; any other state value leaves it
                // unchanged.
                if (this.activity.mOperationMenuBeanList != null) {
                    iterator = this.activity.mOperationMenuBeanList.iterator();

                    while (iterator.hasNext()) {
                        menu = (OperationMenuBean) iterator.next();
                        if (menu.getUseId().equals("" + id)) {
                            if (state.equals("on")) {
                                menu.setMicStatus(true);
                            } else if (state.equals("off")) {
                                menu.setMicStatus(false);
                            }
                        }
                    }
                }

                // The local microphone is toggled, with a toast, only when the message names this
                // user.
                if (id == this.activity.mUserID) {
                    if (state.equals("on")) {
                        EasyLiveHelper.toggleLocalAudio(true);
                        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.course_detail_live_open_local_audio), 0).show();
                    } else if (state.equals("off")) {
                        EasyLiveHelper.toggleLocalAudio(false);
                        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.course_detail_live_close_local_audio), 0).show();
                    }
                }
            } else if (subcommand.equals("camera")) {
                // Same pattern as mic, applied to the video status of the matching menu entry.
                if (this.activity.mOperationMenuBeanList != null) {
                    iterator = this.activity.mOperationMenuBeanList.iterator();

                    while (iterator.hasNext()) {
                        menu = (OperationMenuBean) iterator.next();
                        if (menu.getUseId().equals("" + id)) {
                            if (state.equals("on")) {
                                menu.setVideoStatus(true);
                            } else if (state.equals("off")) {
                                menu.setVideoStatus(false);
                            }
                        }
                    }
                }

                if (id == this.activity.mUserID) {
                    if (state.equals("on")) {
                        EasyLiveHelper.toggleLocalVideo(true);
                        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.course_detail_live_restart_local_video), 0).show();
                        // The local container is attached or cleared only when
                        // mCurrentMultiVideoNum is 0; for other values its views are left as they
                        // are.
                        if (this.activity.mCurrentMultiVideoNum == 0) {
                            EasyLiveHelper.setupLocalVideo(this.activity.mFlLocalVideoViewContainer, false);
                        }
                    } else if (state.equals("off")) {
                        EasyLiveHelper.toggleLocalVideo(false);
                        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.course_detail_live_mute_local_video), 0).show();
                        if (this.activity.mCurrentMultiVideoNum == 0) {
                            this.activity.mFlLocalVideoViewContainer.removeAllViews();
                            this.activity.mLlLocalVideoContainer.setBackgroundResource(R.drawable.defautteacherimage);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, whether from JSON, a cast or a split, is only printed. State changed
            // before the failure stays changed.
            e.printStackTrace();
        }

    }
}
