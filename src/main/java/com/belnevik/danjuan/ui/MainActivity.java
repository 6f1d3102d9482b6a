/*
 * Hosts the main tabs: onCreate registers six fragments against their bottom-bar button ids, and
 * selectTab shows one and hides the rest in a single fragment transaction. Clicks on the bar go
 * through onClick, where a repeat click on the school tab opens a school switch dialog instead.
 * showCaptureSelector starts the story-posting flows, and onActivityResult routes their results,
 * turning camera or gallery picks into a WriteStoryActivity launch and a chosen school into a new
 * id on the school fragment. Intent data is opened as a link on first creation and on each new
 * intent.
 */
package com.belnevik.danjuan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.model.entity.SchoolModel;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.ui.base.BaseActivity;
import com.belnevik.danjuan.ui.capture.PhotoCaptureActivity;
import com.belnevik.danjuan.ui.capture.VideoCaptureActivity;
import com.belnevik.danjuan.ui.chat.ConversationListFragment;
import com.belnevik.danjuan.ui.dialog.ActionSheetDialog;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.DialogFactory;
import com.belnevik.danjuan.ui.dialog.SchoolSwitchDialog;
import com.belnevik.danjuan.ui.friend.FriendFragment;
import com.belnevik.danjuan.ui.image.ImagePickerActivity;
import com.belnevik.danjuan.ui.image.MediaInfo;
import com.belnevik.danjuan.ui.mine.MineFragment;
import com.belnevik.danjuan.ui.school.SchoolSelectorActivity;
import com.belnevik.danjuan.ui.story.FriendStoryFragment;
import com.belnevik.danjuan.ui.story.StorySchoolFragment;
import com.belnevik.danjuan.ui.story.StoryWorldFragment;
import com.belnevik.danjuan.ui.story.WriteStoryActivity;
import com.belnevik.danjuan.util.WebUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 主界面: the tab host. Each tab is a button in the bottom bar and a fragment; the first tab is
 * shown on start.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Insertion order is kept, so the first key is tab_world and onCreate selects it. The keys are
     * button ids, and as strings they also serve as the fragment tags.
     */
    private final Map<Integer, Fragment> tabs = new LinkedHashMap<Integer, Fragment>();
    /**
     * Zero until the first selectTab; getCurrentFragment would then find no entry and return null.
     */
    private int currentTab;
    /**
     * The three request codes are distinct so that onActivityResult can tell the results apart.
     */
    private static final int REQUEST_OTHER_SCHOOL = 1;
    private static final int REQUEST_CAPTURE_PHOTO = 2;
    private static final int REQUEST_PICK_IMAGE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        addTab(R.id.tab_world, new StoryWorldFragment());
        User user = AccountFacade.getUser();
        // With no signed-in user, null is passed for both school arguments.
        Long schoolId = user != null ? user.schoolId : null;
        addTab(R.id.tab_school, StorySchoolFragment.newInstance(schoolId, schoolId));
        addTab(R.id.tab_friend_story, new FriendStoryFragment());
        addTab(R.id.tab_chat, new ConversationListFragment());
        addTab(R.id.tab_friend, new FriendFragment());
        addTab(R.id.tab_mine, new MineFragment());
        if (!tabs.isEmpty()) {
            // Selects the first inserted tab, tab_world.
            selectTab(tabs.keySet().iterator().next());
        }
        // A non-null savedInstanceState means the activity was recreated and the intent has
        // already been handled, so the link is not opened again.
        if (savedInstanceState == null) {
            openLink(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An activity that is already running receives later links here rather than in onCreate.
        openLink(intent);
    }

    /**
     * A link the app was started with (a deep link or the splash ad's) opens its screen.
     */
    private void openLink(Intent intent) {
        if (intent.getData() != null) {
            WebUtil.openUri(this, intent.getData());
        }
    }

    private void addTab(int buttonId, Fragment fragment) {
        // After recreation the FragmentManager has restored the old fragment under this tag.
        // Reusing it discards the new instance, so a second copy is never added to the container.
        Fragment existing = getSupportFragmentManager().findFragmentByTag(String.valueOf(buttonId));
        tabs.put(buttonId, existing != null ? existing : fragment);
        View button = findViewById(buttonId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
    }

    public void selectTab(int buttonId) {
        // An id with no registered tab, such as a click from an unknown view, is ignored.
        Fragment target = tabs.get(buttonId);
        if (target == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Map.Entry<Integer, Fragment> tab : tabs.entrySet()) {
            Fragment fragment = tab.getValue();
            findViewById(tab.getKey()).setSelected(fragment == target);
            if (fragment == target) {
                if (fragment.isAdded()) {
                    transaction.show(fragment);
                } else {
                    // Added with the button id as its tag, so addTab can find it again after
                    // recreation.
                    transaction.add(R.id.main_container, fragment, String.valueOf(tab.getKey()));
                }
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        // Runs the transaction at once, so isAdded is already true on the next call. It also does
        // not throw after onSaveInstanceState, at the cost of possibly losing this change from the
        // saved state.
        transaction.commitNowAllowingStateLoss();
        // the tab fragments refresh when told they are seen
        for (Fragment fragment : tabs.values()) {
            // Set after the commit so that each fragment's visibility hint matches what is now
            // shown.
            fragment.setUserVisibleHint(fragment == target);
        }
        currentTab = buttonId;
    }

    public Fragment getCurrentFragment() {
        return tabs.get(currentTab);
    }

    @Override
    public void onClick(View v) {
        // 再点一次校园标签: 切换到附近或其他学校的校园动态
        if (v.getId() == R.id.tab_school && currentTab == R.id.tab_school) {
            showSchoolSwitch();
            return;
        }
        selectTab(v.getId());
    }

    private void showSchoolSwitch() {
        // The cast holds because tab_school is always registered with a StorySchoolFragment,
        // either new or restored by its tag.
        final StorySchoolFragment schoolFragment = (StorySchoolFragment) tabs.get(R.id.tab_school);
        SchoolSwitchDialog dialog = SchoolSwitchDialog.newInstance(schoolFragment.getSchoolId());
        dialog.setOnSchoolSelectListener(new SchoolSwitchDialog.OnSchoolSelectListener() {
            @Override
            public void onSchoolSelected(SchoolModel school) {
                schoolFragment.setSchoolId(school.id);
            }
        });
        // The school selector is started for a result; its choice comes back through
        // onActivityResult under REQUEST_OTHER_SCHOOL.
        dialog.setOnButtonClickListener(new BaseDialog.OnDialogClickListener() {
            @Override
            public void onButtonClick(BaseDialog dialog, int button) {
                // -3: 其他学校
                startActivityForResult(SchoolSelectorActivity.newSelectedSchoolIntent(MainActivity.this,
                        schoolFragment.getSchoolId()), REQUEST_OTHER_SCHOOL);
            }
        });
        dialog.show(getSupportFragmentManager(), "SchoolSwitchDialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null
                && (requestCode == REQUEST_CAPTURE_PHOTO || requestCode == REQUEST_PICK_IMAGE)) {
            // Camera results carry their image paths directly under "photo_list".
            ArrayList<String> images = data.getStringArrayListExtra("photo_list");
            if (requestCode == REQUEST_PICK_IMAGE) {
                // Gallery results replace that list with the paths of the picked MediaInfo items,
                // so both flows reach WriteStoryActivity as a list of path strings.
                images = new ArrayList<String>();
                ArrayList<MediaInfo> picked = data.getParcelableArrayListExtra("selected_list");
                for (MediaInfo media : picked) {
                    images.add(media.path);
                }
            }
            startActivity(new WriteStoryActivity.IntentBuilder(this).withImages(images).build());
        }
        if (requestCode == REQUEST_OTHER_SCHOOL && resultCode == RESULT_OK && data != null) {
            SchoolModel school = (SchoolModel) data.getSerializableExtra("selectedSchool");
            // A result without a school, or with a school that has no id, leaves the school tab
            // unchanged.
            if (school != null && school.id != null) {
                ((StorySchoolFragment) tabs.get(R.id.tab_school)).setSchoolId(school.id);
            }
        }
    }

    /**
     * 发故事: a text story, photos taken with the camera, a recorded video (which goes through the
     * editor to the story screen) or photos from the gallery.
     */
    public void showCaptureSelector() {
        // The order of these items must match the switch cases below, 0 to 3; reordering one
        // requires reordering the other.
        String[] items = new String[]{getString(R.string.capture_text_story), getString(R.string.capture_photo),
                getString(R.string.capture_video), getString(R.string.capture_album)};
        DialogFactory.createActionSheet(null, items, new ActionSheetDialog.CaptureSelectListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onItemSelected(int position, String text) {
                switch (position) {
                    case 0:
                        startActivity(new WriteStoryActivity.IntentBuilder(MainActivity.this).build());
                        break;
                    case 1:
                        // Allows up to 9 photos; the paths come back under REQUEST_CAPTURE_PHOTO.
                        startActivityForResult(new PhotoCaptureActivity.PhotoCaptureIntentBuilder(MainActivity.this)
                                .setMaxNumber(9).build(), REQUEST_CAPTURE_PHOTO);
                        break;
                    case 2:
                        // Started without a result, so this activity never sees what the video
                        // flow produces.
                        startActivity(new VideoCaptureActivity.VideoCaptureIntentBuilder(MainActivity.this)
                                .setNextStep(0).build());
                        break;
                    case 3:
                        // The camera and video options are hidden and at most 9 images can be
                        // picked; the selection comes back under REQUEST_PICK_IMAGE.
                        startActivityForResult(new ImagePickerActivity.IntentBuilder(MainActivity.this)
                                .setShowCamera(false).setShowVideo(false).setSelectableNum(9).build(), REQUEST_PICK_IMAGE);
                        break;
                }
            }
        }).show(getSupportFragmentManager(), "CaptureSelector");
    }
}
