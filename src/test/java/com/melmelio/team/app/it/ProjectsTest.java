/*
 * Exercises ProjectActivity under Robolectric: opening it from the team activities grid in
 * MainActivity, its loaded body, its picture preview and its share intent, then recovery from a
 * failed load. The second test makes project 1 fail by renaming its data folder. It then restores
 * the folder and taps refresh, and finally checks the project list fragment after goOffline.
 * openProject builds a ProjectActivity from an intent, and waitForContent waits until that
 * activity's content layout has children.
 */
package com.melmelio.team.app.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmelio.team.app.it.fragment.ListProjectsFragment;

import me.zhanghai.android.materialprogressbar.internal.ThemeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class ProjectsTest extends AppTestBase {

    /**
     * Runs the activity through its full create, start and resume setup with the given intent, so
     * whatever extras the intent carries are present from onCreate on.
     */
    private static ProjectActivity openProject(Intent intent) {
        return Robolectric.buildActivity(ProjectActivity.class, intent).setup().get();
    }

    /**
     * Content counts as loaded as soon as the content LinearLayout has any child, so the tests
     * need no fixed delay.
     */
    private static void waitForContent(ProjectActivity project) {
        waitFor(() -> ((LinearLayout) project.findViewById(R.id.content)).getChildCount() > 0);
    }

    @Test
    public void teamActivitiesGridOpensProjectPageWithContentPreviewAndShare() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Selects the drawer item through the activity's own listener instead of opening the
        // drawer.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.TeamActivities));
        // The RecyclerView is fetched only once it can be found, and then its rows are awaited;
        // three projects are expected.
        waitFor(() -> main.findViewById(R.id.recyclerViewProject) != null);
        RecyclerView grid = main.findViewById(R.id.recyclerViewProject);
        waitFor(() -> grid.getChildCount() == 3);
        assertTrue(visibleTexts(grid).contains("Scanning and sharing the lectures of past years"));
        // Robolectric records the intent this click starts instead of launching it, so the test
        // builds ProjectActivity itself from getNextStartedActivity.
        grid.getChildAt(0).performClick();

        ProjectActivity project = openProject(shadowOf(main).getNextStartedActivity());
        waitForContent(project);
        // The type row is visible and carries the same text seen in the grid, which ties the
        // opened page to the first grid item.
        assertEquals(View.VISIBLE, project.findViewById(R.id.layoutType).getVisibility());
        assertEquals("Scanning and sharing the lectures of past years",
                ((TextView) project.findViewById(R.id.typeProject)).getText().toString());
        // the collapsed toolbar title takes the theme's text colour, which must not be transparent
        assertNotEquals(0, ThemeUtils.getColorFromAttrRes(android.R.attr.textColor, project));
        LinearLayout content = project.findViewById(R.id.content);
        // Three children: text, then the picture at index 1, then more text ending with the
        // archive line.
        assertEquals(3, content.getChildCount());
        assertTrue(visibleTexts(content).startsWith("The team scanned the lectures of the last two years"));
        assertTrue(visibleTexts(content).contains("Switch on the archive"));
        ImageView picture = (ImageView) content.getChildAt(1);
        // Tapping the picture starts PreviewPictureActivity with the image address in the "url"
        // extra; only its path end is checked, so the server root may differ.
        picture.performClick();
        Intent preview = shadowOf(project).getNextStartedActivity();
        assertEquals(PreviewPictureActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra("url").endsWith("/files/projects/1/photo.png"));

        // The floating button starts a chooser whose EXTRA_INTENT wraps the ACTION_SEND intent;
        // the shared text is title, type and project link, one per line.
        project.findViewById(R.id.fab).performClick();
        Intent share = shadowOf(project).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Lecture Archive\nScanning and sharing the lectures of past years\nhttp://www.studyapp.example/projects/1",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void failedServerAnswerShowsNoConnectionAndProjectRetries() throws Exception {
        // Renaming projects/1 under the folder from useOwnData makes the answer for project 1 fail
        // without deleting anything, and renaming it back undoes that.
        File projects = new File(useOwnData(), "projects");
        new File(projects, "1").renameTo(new File(projects, "gone"));
        // Opens project 1 directly, without MainActivity, with the id under the key "acivityId".
        ProjectActivity project = openProject(new Intent(RuntimeEnvironment.getApplication(), ProjectActivity.class)
                .putExtra("acivityId", "1").putExtra("textTitle", "Lecture Archive"));
        View noConnect = project.findViewById(R.id.layoutNoConnect);
        waitFor(() -> noConnect.getVisibility() == View.VISIBLE);
        // A failed load adds no body at all.
        assertEquals(0, ((LinearLayout) project.findViewById(R.id.content)).getChildCount());

        // The folder is restored before the refresh tap, and the no-connection view must hide at
        // once on that tap, before loading finishes.
        new File(projects, "gone").renameTo(new File(projects, "1"));
        project.findViewById(R.id.refresh).performClick();
        assertEquals(View.GONE, noConnect.getVisibility());
        waitForContent(project);
        assertEquals(3, ((LinearLayout) project.findViewById(R.id.content)).getChildCount());
        // a second refresh replaces the body rather than adding another copy
        View shimmer = project.findViewById(R.id.shimmerContent);
        // After the shimmer placeholder hides again the count must still be 3; appending a second
        // body would give 6.
        project.findViewById(R.id.refresh).performClick();
        waitFor(() -> shimmer.getVisibility() == View.GONE);
        assertEquals(3, ((LinearLayout) project.findViewById(R.id.content)).getChildCount());

        // After goOffline a fresh MainActivity is opened, and moreProject(null) switches it to the
        // full project list.
        goOffline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.moreProject(null);
        waitFor(() -> main.findViewById(R.id.recyclerViewProject) != null);
        // The fragment is looked up under the tag ListProjectsFragment.class.toString().
        ListProjectsFragment list = (ListProjectsFragment) main.getSupportFragmentManager()
                .findFragmentByTag(ListProjectsFragment.class.toString());
        // Offline, the list shows layoutNoConnect and hides the RecyclerView instead of showing an
        // empty list.
        waitFor(() -> list.layoutNoConnect.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.recyclerViewProject).getVisibility());
    }
}
