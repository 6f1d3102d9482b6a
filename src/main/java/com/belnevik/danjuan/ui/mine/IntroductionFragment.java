/*
 * Shows six introduction cells (favor, hate, wish, status, specialty, character) for one user,
 * each with a play button, and opens the user's introduction screen for the tapped type. Once the
 * activity is created, the fragment reads the user id, subscribes to introduction-change events,
 * binds and sizes the cells, and fetches all introductions in one request. A successful response
 * refills the shared introductions list. updateTabIcons then switches each cell between its filled
 * and empty background and shows or hides its play button. A click on a cell or on its play button
 * maps to the same type and starts the detail activity with the cached list.
 */
package com.belnevik.danjuan.ui.mine;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.user.IntroductionListDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.model.entity.Introduction;
import com.belnevik.danjuan.model.enumtype.IntroductionType;
import com.belnevik.danjuan.ui.base.PageFragment;

import java.util.ArrayList;

public class IntroductionFragment extends PageFragment implements View.OnClickListener {

    private TextView textFavor;
    private TextView textHate;
    private TextView textWish;
    private TextView textStatus;
    private TextView textSpecialty;
    private TextView textCharacter;

    private View btnPlayFavor;
    private View btnPlayHate;
    private View btnPlayWish;
    private View btnPlayStatus;
    private View btnPlaySpecialty;
    private View btnPlayCharacter;

    /**
     * Id of the profile owner. It is 0 when neither saved state nor arguments carry one, and
     * onSaveInstanceState writes it back so a recreated fragment keeps it.
     */
    private long userId;
    /**
     * Null until the first load succeeds. After that the same instance is cleared and refilled on
     * each load rather than replaced, and that instance is handed to the detail screen on click.
     */
    private ArrayList<Introduction> introductions;
    /**
     * Held so onDestroyView can unregister the same instance that registerIntroductionListener put
     * on the bus.
     */
    private EventListener introductionListener;

    /**
     * Stores the id under the same "userId" key that onActivityCreated and onSaveInstanceState
     * read and write.
     */
    public static IntroductionFragment newInstance(long userId) {
        IntroductionFragment fragment = new IntroductionFragment();
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_self_introduction, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state wins over the arguments, so after recreation the id comes from
        // onSaveInstanceState; if both are missing, userId stays at its default of 0.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getLong("userId", 0);
        } else if (getArguments() != null) {
            userId = getArguments().getLong("userId", 0);
        }
        // bindViews must run before any load result is handled, because updateTabIcons
        // dereferences the cell and button fields that it sets.
        registerIntroductionListener();
        bindViews(getView());
        loadIntroductions();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onActivityCreated.
        EventBus.unregister(introductionListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("userId", userId);
        super.onSaveInstanceState(outState);
    }

    private void registerIntroductionListener() {
        introductionListener = new EventListener() {
            @Override
            public void onEvent(String topic, String sender, Bundle args) {
                // Reloads only when AccountFacade reports that the shown profile is the signed-in
                // user's; for any other profile the event is ignored.
                if (topic.equals("user_introduction_changed")) {
                    if (AccountFacade.isCurrentUser(userId)) {
                        loadIntroductions();
                    }
                }
            }
        };
        EventBus.register(introductionListener, "user_introduction_changed");
    }

    private void bindViews(View rootView) {
        textFavor = (TextView) rootView.findViewById(R.id.tv_favor);
        textFavor.setOnClickListener(this);
        textHate = (TextView) rootView.findViewById(R.id.tv_hate);
        textHate.setOnClickListener(this);
        textWish = (TextView) rootView.findViewById(R.id.tv_wish);
        textWish.setOnClickListener(this);
        textStatus = (TextView) rootView.findViewById(R.id.tv_status);
        textStatus.setOnClickListener(this);
        textSpecialty = (TextView) rootView.findViewById(R.id.tv_specialty);
        textSpecialty.setOnClickListener(this);
        textCharacter = (TextView) rootView.findViewById(R.id.tv_character);
        textCharacter.setOnClickListener(this);

        // Runs after a layout pass, when textFavor has a measured width. The height derived from
        // that width is applied to all six cells, so they all take the favor cell's proportions.
        // Example: a 300 px wide cell gives (int)(300 * 1.16f) = 348 px.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //将文本处理为固定的高宽比
                int cellHeight = (int) (textFavor.getWidth() * 1.16f);
                textFavor.setHeight(cellHeight);
                textHate.setHeight(cellHeight);
                textWish.setHeight(cellHeight);
                textStatus.setHeight(cellHeight);
                textSpecialty.setHeight(cellHeight);
                textCharacter.setHeight(cellHeight);

                // The listener removes itself after its first call, so the heights are set once
                // rather than on every later layout pass. removeOnGlobalLayoutListener exists only
                // from Jelly Bean on; older releases use the deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        btnPlayFavor = rootView.findViewById(R.id.btn_play_favor);
        btnPlayFavor.setOnClickListener(this);
        btnPlayHate = rootView.findViewById(R.id.btn_play_hate);
        btnPlayHate.setOnClickListener(this);
        btnPlayWish = rootView.findViewById(R.id.btn_play_wish);
        btnPlayWish.setOnClickListener(this);
        btnPlayStatus = rootView.findViewById(R.id.btn_play_status);
        btnPlayStatus.setOnClickListener(this);
        btnPlaySpecialty = rootView.findViewById(R.id.btn_play_specialty);
        btnPlaySpecialty.setOnClickListener(this);
        btnPlayCharacter = rootView.findViewById(R.id.btn_play_character);
        btnPlayCharacter.setOnClickListener(this);
    }

    private void loadIntroductions() {
        // Requests every type at once with IntroductionType.All. onError is empty, so a failed
        // request leaves the list and the icons as they were.
        UserRequests.loadIntroductions(userId, IntroductionType.All, new Callback<IntroductionListDataResponse>() {
            @Override
            public void onSuccess(IntroductionListDataResponse result) {
                // Skips all work when the response arrives after the fragment has been detached.
                if (isAdded()) {
                    if (introductions == null) {
                        introductions = new ArrayList<>();
                    }
                    // Clearing before adding means an empty or null response leaves an empty list,
                    // so every cell falls back to its empty background.
                    introductions.clear();
                    if (result != null && result.items != null && result.items.size() > 0) {
                        introductions.addAll(result.items);
                    }
                    updateTabIcons();
                }
            }

            @Override
            public void onError(int code, String error) {
            }
        });
    }

    /**
     * Each of the six types follows the same pattern. A type found in the list gets the filled
     * background and a visible play button; a missing type gets the _none background and a GONE
     * button.
     */
    private void updateTabIcons() {
        if (findIntroduction(IntroductionType.Favor) != null) {
            textFavor.setBackgroundResource(R.mipmap.self_favor);
            btnPlayFavor.setVisibility(View.VISIBLE);
        } else {
            textFavor.setBackgroundResource(R.mipmap.self_favor_none);
            btnPlayFavor.setVisibility(View.GONE);
        }
        if (findIntroduction(IntroductionType.Hate) != null) {
            textHate.setBackgroundResource(R.mipmap.self_hate);
            btnPlayHate.setVisibility(View.VISIBLE);
        } else {
            textHate.setBackgroundResource(R.mipmap.self_hate_none);
            btnPlayHate.setVisibility(View.GONE);
        }
        if (findIntroduction(IntroductionType.Wish) != null) {
            textWish.setBackgroundResource(R.mipmap.self_wish);
            btnPlayWish.setVisibility(View.VISIBLE);
        } else {
            textWish.setBackgroundResource(R.mipmap.self_wish_none);
            btnPlayWish.setVisibility(View.GONE);
        }
        if (findIntroduction(IntroductionType.Status) != null) {
            textStatus.setBackgroundResource(R.mipmap.self_status);
            btnPlayStatus.setVisibility(View.VISIBLE);
        } else {
            textStatus.setBackgroundResource(R.mipmap.self_status_none);
            btnPlayStatus.setVisibility(View.GONE);
        }
        if (findIntroduction(IntroductionType.Specialty) != null) {
            textSpecialty.setBackgroundResource(R.mipmap.self_specialty);
            btnPlaySpecialty.setVisibility(View.VISIBLE);
        } else {
            textSpecialty.setBackgroundResource(R.mipmap.self_specialty_none);
            btnPlaySpecialty.setVisibility(View.GONE);
        }
        if (findIntroduction(IntroductionType.Character) != null) {
            textCharacter.setBackgroundResource(R.mipmap.self_character);
            btnPlayCharacter.setVisibility(View.VISIBLE);
        } else {
            textCharacter.setBackgroundResource(R.mipmap.self_character_none);
            btnPlayCharacter.setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan that returns the first item whose numeric type equals type.getCode(). Later
     * duplicates are never reached, and a null or empty list yields null.
     */
    private Introduction findIntroduction(IntroductionType type) {
        if (introductions != null && introductions.size() > 0) {
            for (Introduction introduction : introductions) {
                if (type.getCode() == introduction.type) {
                    return introduction;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        // Logged for every click before the id is resolved, including ids that match no case.
        EventReporter.logEvent("EVENT_CLICK_MINE_INTRODUCTION");
        IntroductionType type = null;
        switch (view.getId()) {
            case R.id.tv_favor:
                type = IntroductionType.Favor;
                break;
            case R.id.btn_play_favor:
                type = IntroductionType.Favor;
                break;
            case R.id.tv_hate:
                type = IntroductionType.Hate;
                break;
            case R.id.btn_play_hate:
                type = IntroductionType.Hate;
                break;
            case R.id.tv_wish:
                type = IntroductionType.Wish;
                break;
            case R.id.btn_play_wish:
                type = IntroductionType.Wish;
                break;
            case R.id.tv_status:
                type = IntroductionType.Status;
                break;
            case R.id.btn_play_status:
                type = IntroductionType.Status;
                break;
            case R.id.tv_specialty:
                type = IntroductionType.Specialty;
                break;
            case R.id.btn_play_specialty:
                type = IntroductionType.Specialty;
                break;
            case R.id.tv_character:
                type = IntroductionType.Character;
                break;
            case R.id.btn_play_character:
                type = IntroductionType.Character;
                break;
            default:
                break;
        }
        // An id that matches no case leaves type null and starts nothing. The list passed along is
        // the live field, which is still null if no load has succeeded yet.
        if (type != null) {
            startActivity(new IntroductionOfUserActivity.IntentBuilder(getActivity())
                    .withUserId(userId)
                    .withType(type)
                    .withIntroductions(introductions)
                    .build());
        }
    }
}
