/*
 * Builds a StatusLayoutBuilder with content, empty, error, loading and network-error layouts plus
 * retry and status callbacks. It then switches pages and records each callback in the shared
 * events list. After each switch it counts the root's visible children to check that only one page
 * shows. It clicks the retry button on the error page and finally compares the ordered event log.
 */
package com.belnevik.danjuan.ui.statuslayout;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.belnevik.danjuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * StatusLayoutBuilder shows one page at a time and reports the switches and retries.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusLayoutBuilderTest {

    /**
     * Records callbacks in arrival order as "shown N", "hidden N" or "retry"; the final assertion
     * compares its toString with the expected sequence.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void showsOnePageAtATimeAndRetriesFromTheErrorPage() {
        StatusLayoutBuilder statusLayout = StatusLayoutBuilder.builder(RuntimeEnvironment.getApplication())
                .setContentLayout(R.layout.refreshlayout_recyclerview)
                .setEmptyLayout(R.layout.activity_emptydata)
                .setErrorLayout(R.layout.activity_error)
                .setLoadingLayout(R.layout.activity_loading)
                .setNetworkErrorLayout(R.layout.activity_networkerror)
                .setRetryViewId(R.id.button_retry)
                .setRetryListener(new StatusLayoutListener() {
                    @Override
                    public void onRetry() {
                        events.add("retry");
                    }
                })
                .setOnStatusViewListener(new StatusCallback() {
                    @Override
                    public void onStatusViewShown(View statusView, int status) {
                        events.add("shown " + status);
                    }

                    @Override
                    public void onStatusViewHidden(View statusView, int status) {
                        events.add("hidden " + status);
                    }
                })
                .build();
        // The view is cast to ViewGroup because visibleChildren walks its direct children.
        ViewGroup root = (ViewGroup) statusLayout.getView();

        statusLayout.showLoading();
        // Going from loading to error reports the loading page hidden before the error page shown.
        // The expected log maps the statuses as loading 1, error 3 and content 2.
        statusLayout.showError();
        assertEquals(1, visibleChildren(root));
        // The button found here is the view whose id was given to setRetryViewId; its click adds
        // "retry" between the error page's shown and hidden entries.
        root.findViewById(R.id.button_retry).performClick();

        statusLayout.showContent();
        assertEquals(1, visibleChildren(root));
        // refresh_layout comes from the content layout, so seeing it VISIBLE confirms the one
        // visible child is the content page.
        assertEquals(View.VISIBLE, root.findViewById(R.id.refresh_layout).getVisibility());

        assertEquals("[shown 1, hidden 1, shown 3, retry, hidden 3, shown 2]", events.toString());
    }

    /**
     * Counts only direct children whose own visibility is VISIBLE. For example, loading GONE,
     * error VISIBLE and content GONE gives 1.
     */
    private static int visibleChildren(ViewGroup root) {
        int count = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        return count;
    }
}
