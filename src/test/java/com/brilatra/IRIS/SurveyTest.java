/*
 * Tests the survey screens against the backend field: the grid of surveys in the menu, the pager
 * of cards with its arrows, swipe and page indicator, answering each kind of card, and submitting.
 * Stored answers are read back with XPath through backend.query, under the user with id 1 and
 * survey 1. answer_elsewhere posts answers straight to submit_survey, so a test can start from
 * answers the app did not give. The last test drives the survey XML loading, parsing, parcelling
 * and submitting classes directly, with Reply receiving what they load.
 */
package com.brilatra.IRIS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brilatra.IRIS.Fragments.FRA_Surveys;
import com.brilatra.IRIS.Misc.PagerIndicator.IRIS_RectPageIndicator;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.Surveys.IRIS_Survey_XML_submit;
import com.brilatra.IRIS.Surveys.IRIS_Survey_adapter;
import com.brilatra.IRIS.Surveys.IRIS_Survey_card;
import com.brilatra.IRIS.Surveys.IRIS_Survey_item;
import com.brilatra.IRIS.Surveys.IRIS_Surveys_XML;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class SurveyTest extends BackendTestBase {

    /**
     * Set by open_surveys or login_to_menu; open_survey and the receiveResult calls use it, so a
     * survey can only be opened after open_surveys.
     */
    private ACT_Menu menu;

    private GridView open_surveys(String user, String pwd) {
        menu = login_to_menu(user, pwd);
        return GalleryTest.open_menu_item(menu, 1001, FRA_Surveys.class).findViewById(R.id.gv);
    }

    private ACT_Survey_profile open_survey(GridView gv, int pos) {
        // getChildAt needs the row laid out in the grid, so pos must be a visible row. Waiting for
        // an adapter and a first page means the cards exist before a test looks for them.
        gv.performItemClick(gv.getChildAt(pos), pos, pos);
        ACT_Survey_profile survey = follow(menu, ACT_Survey_profile.class);
        ViewPager vp = survey.findViewById(R.id.pager_survey);
        waitFor(() -> vp.getAdapter() != null && vp.getChildCount() > 0);
        return survey;
    }

    /** What the grid's row shows in that view (null: hidden), as the grid binds it. */
    private static String row(GridView gv, int pos, int id) {
        // A null convertView makes the adapter bind a fresh row from its current data, whatever
        // the grid has on screen; GONE and INVISIBLE both give null.
        TextView t = gv.getAdapter().getView(pos, null, gv).findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    /** The pager's page of the card with that title. */
    private static View card(Activity a, String ttl) {
        // Only pages the ViewPager keeps as children are searched, by default the current one and
        // one on each side, so tests move within one page of a card first. On the last page, 6,
        // the cover at 0 is no child, which is why the submit card can be found by the survey's
        // title.
        ViewPager vp = a.findViewById(R.id.pager_survey);
        for (int i = 0; i < vp.getChildCount(); i++)
            if (((TextView) vp.getChildAt(i).findViewById(R.id.card_ttl)).getText().toString().equals(ttl))
                return vp.getChildAt(i);
        throw new AssertionError("no card " + ttl);
    }

    private static CompoundButton find(View v, String txt) {
        // Depth first; the first radio button or check box whose label matches is returned, null
        // if none does.
        if (v instanceof CompoundButton && ((CompoundButton) v).getText().toString().equals(txt)) return (CompoundButton) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CompoundButton b = find(((ViewGroup) v).getChildAt(i), txt);
                if (b != null) return b;
            }
        return null;
    }

    /** Lets the cards' delayed page turns run. */
    private static void later() {
        // Advances the main looper's clock by one second and runs what was posted for that time;
        // tests call it after each answer before checking the current page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Another device of anna's sends these answers of survey 1. */
    private void answer_elsewhere(String cards) throws Exception {
        // The body has the shape BackendServer.submit parses, with user 1 and survey 1 encrypted
        // by enc. That server replaces the stored answers of the survey with only the cards given
        // and marks the survey completed however few there are; the reply is not read.
        String xml = "<root><user_id>" + BackendServer.enc("1") + "</user_id><survey_item><survey_id>"
                + BackendServer.enc("1") + "</survey_id><survey_cards>" + cards + "</survey_cards></survey_item></root>";
        new OkHttpClient().newCall(new Request.Builder().url(backend.url() + "submit_survey")
                .post(RequestBody.create(MediaType.parse("text/xml"), xml)).build()).execute().close();
    }

    private static String answer(int card, String kind, String xml) {
        // For example answer(13, "yesno", x) gives one survey_card with card_id 13 and x inside
        // survey_card_yesno; the server takes each card's kind from its own data and searches
        // below the card for the answer tag.
        return "<survey_card><card_id>" + card + "</card_id><survey_card_" + kind + ">" + xml + "</survey_card_" + kind + "></survey_card>";
    }

    @Test
    public void the_list_shows_titles_end_dates_and_labels_page_by_page() {
        // One record per page puts the two surveys on two pages, so a count of 2 needs the second
        // page added to the first.
        new IRIS_preferences().saveRecsPerPage(1);
        GridView gv = open_surveys("anna@example.com", "anna123");

        assertTrue(waitFor(() -> gv.getAdapter().getCount() == 2 && gv.getChildCount() == 2));
        assertEquals("Member satisfaction", row(gv, 0, R.id.t_ttl));
        assertEquals("Ends on 31 Dec 2026 - 18:00", row(gv, 0, R.id.t_date));
        assertEquals(null, row(gv, 0, R.id.t_completed_results));
        assertEquals("Event feedback", row(gv, 1, R.id.t_ttl));
        assertEquals("Results", row(gv, 1, R.id.t_completed_results));
    }

    @Test
    public void refresh_shows_a_survey_completed_meanwhile() throws Exception {
        GridView gv = open_surveys("anna@example.com", "anna123");
        assertEquals(null, row(gv, 0, R.id.t_completed_results));
        ACT_Survey_profile survey = open_survey(gv, 0);

        // Answering only card 13 is enough, since the server marks the survey completed on any
        // submit.
        answer_elsewhere(answer(13, "yesno", "<card_answer_yesno>1</card_answer_yesno>"));
        // Starts the refresh from the menu; the result delivered next arrives while that request
        // is still out.
        GalleryTest.tap_action(menu, 0);
        // the survey screen reports back while the refresh is under way
        shadowOf(menu).receiveResult(survey.getIntent(), Activity.RESULT_OK, new Intent().putExtra("survey", true));
        // a page-2 reply that comes back after the tap briefly leaves the refreshed grid empty
        assertTrue(waitFor(() -> gv.getAdapter().getCount() > 0 && "Completed".equals(row(gv, 0, R.id.t_completed_results))));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start_arrows_and_swipes_move_between_cards_and_the_indicator_follows() {
        ACT_Survey_profile survey = open_survey(open_surveys("anna@example.com", "anna123"), 0);
        ViewPager vp = survey.findViewById(R.id.pager_survey);
        IRIS_RectPageIndicator indicator = survey.findViewById(R.id.indicator_survey);
        View cover = card(survey, "Member satisfaction");
        assertEquals("Five short questions about the club.", ((TextView) cover.findViewById(R.id.card_txt)).getText().toString());
        assertFalse(shown(survey, R.id.b_lt));
        assertEquals(7, vp.getAdapter().getCount()); // cover, 5 cards, submit

        Bitmap bmp = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        // Page expected after each move: none 0, swipe left 1, right arrow 2, left arrow 1, left
        // arrow 0, the cover's button 1.
        int[] expected = {0, 1, 2, 1, 0, 1};
        Runnable[] moves = {
                () -> {},
                () -> { // a swipe to the left
                    // Presses at 90% of the width, moves left by 7% of the width ten times, 10 ms
                    // apart, and lifts at 20%: a drag of 70% of the pager over 110 ms.
                    float y = vp.getHeight() / 2f, x = vp.getWidth() * 0.9f;
                    vp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                    for (int i = 1; i <= 10; i++)
                        vp.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x - i * vp.getWidth() * 0.07f, y, 0));
                    vp.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, x - vp.getWidth() * 0.7f, y, 0));
                },
                () -> survey.findViewById(R.id.b_rt).performClick(),
                () -> survey.findViewById(R.id.b_lt).performClick(),
                () -> survey.findViewById(R.id.b_lt).performClick(),
                () -> cover.findViewById(R.id.b_cover).performClick()};
        for (int m = 0; m < moves.length; m++) {
            moves[m].run();
            later();
            assertEquals(expected[m], vp.getCurrentItem());
            // Clearing to transparent first leaves each pixel's alpha to this drawing alone.
            bmp.eraseColor(0);
            indicator.draw(new Canvas(bmp));
            // The indicator is read as seven equal slots: x = (2i + 1) * width / 14 is the centre
            // of slot i, so at a width of 700 slot 2 is sampled at x 250, and >>> 24 keeps the
            // alpha byte, 0xFF for the current page and 0x66 for the others.
            for (int i = 0; i < 7; i++) // the current page's rectangle is the filled one
                assertEquals(i == expected[m] ? 0xFF : 0x66, bmp.getPixel((2 * i + 1) * bmp.getWidth() / 14, bmp.getHeight() / 2) >>> 24);
            assertEquals(expected[m] > 0, shown(survey, R.id.b_lt));
        }
        // Page 6, the submit card, has no right arrow.
        vp.setCurrentItem(6);
        assertFalse(shown(survey, R.id.b_rt));
    }

    @Test
    public void each_kind_of_card_takes_its_answer_and_submit_stores_them_and_marks_the_survey_completed() {
        GridView gv = open_surveys("anna@example.com", "anna123");
        ACT_Survey_profile survey = open_survey(gv, 0);
        ViewPager vp = survey.findViewById(R.id.pager_survey);
        vp.setCurrentItem(1);
        later();

        EditText free = card(survey, "Your comments").findViewById(R.id.free_answer);
        free.setText("More evening classes");
        // The done key keeps the text and turns to the next card.
        free.onEditorAction(EditorInfo.IME_ACTION_DONE);
        later();
        assertEquals(2, vp.getCurrentItem());

        RatingBar rate = card(survey, "Overall rating").findViewById(R.id.rate_answer);
        assertEquals(5, rate.getNumStars());
        // Three quarters of the track between the paddings; with five stars that is 3.75 stars in,
        // inside the fourth, and the rating read back is 4.
        float x = rate.getPaddingLeft() + (rate.getWidth() - rate.getPaddingLeft() - rate.getPaddingRight()) * 0.75f;
        rate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, rate.getHeight() / 2f, 0));
        rate.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, rate.getHeight() / 2f, 0));
        later();
        assertEquals(4f, rate.getRating(), 0);
        assertEquals(3, vp.getCurrentItem());

        card(survey, "Recommend us").findViewById(R.id.yes_answer).performClick();
        later();
        assertEquals(4, vp.getCurrentItem()); // one card on, not two

        View visits = card(survey, "Visits");
        assertTrue(find(visits, "Monthly") instanceof RadioButton);
        find(visits, "Monthly").performClick();
        later();
        assertEquals(5, vp.getCurrentItem());

        View facilities = card(survey, "Facilities");
        assertTrue(find(facilities, "Pool") instanceof CheckBox);
        find(facilities, "Pool").performClick();
        find(facilities, "Coffee bar").performClick();
        later();
        // A check box card does not turn by itself, so the right arrow moves on to the submit
        // page.
        assertEquals(5, vp.getCurrentItem()); // several may be ticked
        survey.findViewById(R.id.b_rt).performClick();

        assertEquals(6, vp.getCurrentItem());
        card(survey, "Member satisfaction").findViewById(R.id.b_submit).performClick(); // the submit card bears the survey's title
        assertTrue(waitFor(survey::isFinishing));
        assertEquals("THANK YOU!", ShadowToast.getTextOfLatestToast());
        // Each card element holds the answer BackendServer.submit recorded: the text, the rating,
        // 1 for yes, or the ids of the ticked options separated by spaces, as in "1 3" for Pool
        // and Coffee bar.
        String answers = "/data/users/user[@id='1']/answers[@survey='1']";
        assertEquals("1", backend.query(answers + "/@completed"));
        assertEquals("More evening classes", backend.query(answers + "/card[@id='11']"));
        assertEquals("4", backend.query(answers + "/card[@id='12']"));
        assertEquals("1", backend.query(answers + "/card[@id='13']"));
        assertEquals("2", backend.query(answers + "/card[@id='14']"));
        assertEquals("1 3", backend.query(answers + "/card[@id='15']"));

        // Hands the menu the result the survey screen set when finishing, as the system would on
        // return, then waits until row 0 reads Completed.
        shadowOf(menu).receiveResult(survey.getIntent(), Activity.RESULT_OK, shadowOf(survey).getResultIntent());
        assertTrue(waitFor(() -> "Completed".equals(row(gv, 0, R.id.t_completed_results))));
    }

    @Test
    public void previous_answers_from_the_reply_are_shown_on_their_cards() throws Exception {
        // %d takes the id of the single option marked selected.
        String chosen = "<survey_card_multi_answers><survey_card_multi_answer><m_id>%d</m_id><m_selected>1</m_selected>"
                + "</survey_card_multi_answer></survey_card_multi_answers>";
        // &lt; and &gt; reach the server as < and >, and the text with its newline must come back
        // to the edit field unchanged; card 14 gets option 3 (Rarely) and card 15 option 2 (Gym).
        answer_elsewhere(answer(11, "free", "<card_answer_free>Longer hours\n&lt;weekends&gt;</card_answer_free>")
                + answer(12, "rate", "<card_answer_rate>3</card_answer_rate>")
                + answer(13, "yesno", "<card_answer_yesno>0</card_answer_yesno>")
                + answer(14, "multi", String.format(chosen, 3)) + answer(15, "multi", String.format(chosen, 2)));
        ACT_Survey_profile survey = open_survey(open_surveys("anna@example.com", "anna123"), 0);
        ViewPager vp = survey.findViewById(R.id.pager_survey);

        // Page 1 keeps pages 0 to 2, so the free and rate cards exist; page 4 below keeps 3 to 5
        // for the yes/no card and both choice cards.
        vp.setCurrentItem(1);
        later();
        assertEquals("Longer hours\n<weekends>", ((EditText) card(survey, "Your comments").findViewById(R.id.free_answer)).getText().toString());
        assertEquals(3f, ((RatingBar) card(survey, "Overall rating").findViewById(R.id.rate_answer)).getRating(), 0);
        vp.setCurrentItem(4);
        later();
        assertTrue(((RadioButton) card(survey, "Recommend us").findViewById(R.id.no_answer)).isChecked());
        assertFalse(((RadioButton) card(survey, "Recommend us").findViewById(R.id.yes_answer)).isChecked());
        assertTrue(find(card(survey, "Visits"), "Rarely").isChecked());
        assertFalse(find(card(survey, "Visits"), "Weekly").isChecked());
        assertTrue(find(card(survey, "Facilities"), "Gym").isChecked());
        assertFalse(find(card(survey, "Facilities"), "Pool").isChecked());
        assertEquals(4, vp.getCurrentItem()); // showing answers moves no card
    }

    /** Takes the app's replies. */
    public static class Reply {
        /**
         * Null until a reply is loaded; the test sets it back to null before the next request, so
         * waiting sees only the new reply.
         */
        public XmlDom dom;
        public void XML_LOADED(XmlDom dom) { this.dom = dom; }
    }

    @Test
    public void the_reply_chooses_each_cards_kind_and_the_answers_go_back_as_xml() throws Exception {
        menu = login_to_menu("anna@example.com", "anna123");
        // Only the id is set, enough to give the survey's URL.
        IRIS_Survey_item one = new IRIS_Survey_item();
        one.setId(1);
        Reply reply = new Reply();
        IRIS_Surveys_XML xml = new IRIS_Surveys_XML(reply, one.getUrl());
        assertTrue(waitFor(() -> reply.dom != null));
        xml.xml_parse_profile(reply.dom);
        List<IRIS_Survey_card> cards = xml.getItem().getCards();

        // With no answer stored the server leaves card_answer_free out, and the card still reads
        // as free text.
        assertTrue(cards.get(0).is_free() && !cards.get(0).is_rate()); // no answer yet, still free text
        // An unanswered rate card arrives with -1 and reads as not answered; its maximum of 5 is
        // kept.
        assertTrue(cards.get(1).is_rate() && cards.get(1).getRate().getMax() == 5 && !cards.get(1).getRate().getAnswered());
        assertTrue(cards.get(2).is_yesno() && !cards.get(2).getYesNo().getAnswered());
        assertTrue(cards.get(3).is_multi() && cards.get(3).getMulti().getIsRadio());
        assertTrue(cards.get(4).is_multi() && !cards.get(4).getMulti().getIsRadio());
        // Round trip through a Parcel; the radio flag of card 3 must survive it.
        Parcel kept = Parcel.obtain(); // as a survey screen's state is kept
        kept.writeParcelable(xml, 0);
        kept.setDataPosition(0);
        assertTrue(((IRIS_Surveys_XML) kept.readParcelable(IRIS_Surveys_XML.class.getClassLoader())).getItem().getCards().get(3).getMulti().getIsRadio());

        // Markup characters check escaping on the way out; the server stores the text unchanged.
        cards.get(0).getFree().setAnswer("Less <noise> & more parking");
        // Ticks the first option of card 15, whose id 1 is what gets stored.
        cards.get(4).getMulti().setAnswer(0, true);
        new IRIS_Survey_adapter(menu, null, xml.getItem()); // adds the cover and submit cards
        reply.dom = null;
        // XML_LOADED names Reply's callback method.
        new IRIS_Survey_XML_submit(xml.getItem().getCards(), reply, "XML_LOADED");
        assertTrue(waitFor(() -> reply.dom != null));
        assertEquals("1", reply.dom.tag("confirmed").text());

        String answers = "/data/users/user[@id='1']/answers[@survey='1']";
        assertEquals("Less <noise> & more parking", backend.query(answers + "/card[@id='11']"));
        // An unanswered rate or yes/no card goes out as -1, which the server stores as an empty
        // string; a choice card with nothing ticked is stored empty as well.
        assertEquals("", backend.query(answers + "/card[@id='12']")); // unanswered
        assertEquals("", backend.query(answers + "/card[@id='13']"));
        assertEquals("", backend.query(answers + "/card[@id='14']"));
        assertEquals("1", backend.query(answers + "/card[@id='15']"));
    }
}
