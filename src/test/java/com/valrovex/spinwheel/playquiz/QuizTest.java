/*
 * Plays the arithmetic quiz end to end. It goes from home to quiz home, through the interstitial
 * before the questions, and across ten questions to the result screen. Along the way it checks the
 * coins the backend holds, the stored play counter and the static quiz state in Constant.
 * openQuizHome keeps the Backend handle, so tests can read the user's server record or stop the
 * server. play must come before answer, since answer reads the question on QuizPlayActivity. Other
 * tests cover a failed result submission, an expired session, no plays left, and back during the
 * questions.
 */
package com.valrovex.spinwheel.playquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.valrovex.spinwheel.playquiz.activities.Constant;
import com.valrovex.spinwheel.playquiz.activities.HomeActivity;
import com.valrovex.spinwheel.playquiz.activities.QuizHomeActivity;
import com.valrovex.spinwheel.playquiz.activities.QuizPlayActivity;
import com.valrovex.spinwheel.playquiz.activities.QuizResultActivity;
import com.valrovex.spinwheel.playquiz.utils.DataQuiz;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
    /**
     * Set only by openQuizHome; it stays null in the test that builds QuizPlayActivity directly.
     */
    private Backend backend;

    private void openQuizHome() throws Exception {
        backend = standIns.startBackend(StandIns.BACKEND_DATA);
        context.getSharedPreferences("Spin", Context.MODE_PRIVATE).edit().putString("user_id", "1").apply();
        driver.launch().settle(30);
        driver.click("quiz").settle(10);
        assertEquals(QuizHomeActivity.class, driver.current().getClass());
    }

    private SharedPreferences plays() {
        // Remaining plays are stored under "counter" in the "QuizCounter" file. It shows 1 on a
        // fresh quiz home, 0 after a finished quiz, and stays 1 when the result fails.
        return context.getSharedPreferences("QuizCounter", Context.MODE_PRIVATE);
    }

    private String shown(int id) {
        return ((TextView) driver.current().findViewById(id)).getText().toString();
    }

    /** Starts the questions from the quiz home, through the Google interstitial. */
    private void play() throws Exception {
        // Tapping counterdata first shows an interstitial; only closing it opens the questions.
        driver.click("counterdata").settle(10);
        assertTrue(driver.dialogText(), driver.dialogText().contains("1033173712"));
        driver.click("Close").settle(10);
        assertEquals(QuizPlayActivity.class, driver.current().getClass());
    }

    /**
     * Taps the right or a wrong answer to the question shown, worked out from its text, and checks the
     * dialog that the tap allows. Returns whether the app scored it right.
     */
    private boolean answer(boolean right) throws Exception {
        // For example, "Q.3) 7 x 4 = ?" gives a=7, b=4 and result 28. If "first" shows 28,
        // right=true clicks "first" and right=false clicks "second". Any other operator or format
        // fails the matches() assertion.
        Matcher q = Pattern.compile("Q\\.\\d+\\) (\\d+) ([-+x]) (\\d+) = \\?").matcher(shown(R.id.question));
        assertTrue(shown(R.id.question), q.matches());
        int a = Integer.parseInt(q.group(1));
        int b = Integer.parseInt(q.group(3));
        int result = q.group(2).equals("-") ? a - b : q.group(2).equals("+") ? a + b : a * b;
        boolean firstIsRight = shown(R.id.first).equals(String.valueOf(result));
        // The two options must differ, otherwise tapping the other one would not give a wrong
        // answer.
        assertNotEquals(shown(R.id.first), shown(R.id.second));
        driver.click(firstIsRight == right ? "first" : "second").settle(10);
        // The dialog check confirms the app scored the tap as intended, so the returned flag
        // matches the app's own verdict.
        assertTrue(driver.dialogText(), driver.dialogText().contains(right
                ? "Correct Answer! You Got +2 Coins For This Question" : "Wrong Answer! You Got No Coins For This Question"));
        return right;
    }

    @Test
    public void aFullQuizAddsTwoCoinsPerRightAnswerOnTheServerAndUsesThePlay() throws Exception {
        openQuizHome();
        assertEquals("1", shown(R.id.counter));
        assertEquals("120", shown(R.id.totalcoin));
        play();
        // Showing the interstitial in play() leaves full-screen ads at "offWork" (EarnCodeTest
        // covers the timer that turns them back on).
        assertEquals("offWork", Constant.IS_FULL_ADS_RUNNABLE);
        int right = 0;
        for (int question = 1; question <= 10; question++) {
            assertTrue(shown(R.id.question).startsWith("Q." + question + ")"));
            String dialog;
            // Question 4 is left to time out. Questions 3, 6 and 9 are answered wrong and 1, 2, 5,
            // 7, 8 and 10 right, so right ends at 6.
            if (question == 4) {
                driver.pass(6, 6);
                dialog = driver.dialogText();
                assertTrue(dialog, dialog.contains("Times Up! You Got No Coins For This Question"));
            } else if (answer(question % 3 != 0)) {
                right++;
            }
            driver.click(question < 10 ? "Next Question" : "Finish").settle(10);
        }
        assertEquals(QuizResultActivity.class, driver.current().getClass());
        // With right=6, the result shows 6 right, 9−6=3 wrong and 1 timed out. That is 12 coins,
        // and the backend's balance goes from 120 to 132.
        assertEquals(String.valueOf(right), shown(R.id.question));
        assertEquals(String.valueOf(9 - right), shown(R.id.question1));
        assertEquals("1", shown(R.id.question2));
        assertTrue(driver.dialogText(), driver.dialogText().contains("Congratulations! " + 2 * right + " Coins Added to Your Wallet"));
        assertEquals(120 + 2 * right, backend.user("1").get("coins").getAsInt());
        assertEquals("Quiz Coins", backend.user("1").getAsJsonArray("coin_history").get(0).getAsJsonObject().get("message").getAsString());
        // A finished quiz uses the only play, so the counter drops to 0, while QUESTION_COUNTER is
        // reset to 1.
        assertEquals(0, plays().getInt("counter", -1));
        assertEquals(1, Constant.QUESTION_COUNTER);

        // "ok" closes the coins dialog and two backs return home, where the balance now read from
        // the server must show 132.
        driver.perform("click ok; back; back");
        assertEquals(HomeActivity.class, driver.current().getClass());
        assertEquals(String.valueOf(120 + 2 * right), shown(R.id.totalcoin));
    }

    @Test
    public void theTwoAnswersOfAQuestionNeverShowTheSameNumber() {
        // about one question in forty is a multiplication whose distractor offset is 1
        Constant.ADDDATA = "No";
        for (int i = 0; i < 400; i++) {
            ActivityController<QuizPlayActivity> play = Robolectric.buildActivity(QuizPlayActivity.class).setup();
            QuizPlayActivity quiz = play.get();
            // In this assertNotEquals form, the question text is only the failure message, and the
            // two answers are the values compared.
            assertNotEquals(quiz.question.getText().toString(), quiz.first.getText().toString(), quiz.second.getText().toString());
            // Each activity is taken through pause, stop and destroy before the next of the 400
            // builds.
            play.pause().stop().destroy();
        }
    }

    @Test
    public void aResultTheServerDoesNotAnswerIsReportedAndTheQuizStartsAfresh() throws Exception {
        openQuizHome();
        // The backend is stopped only after the quiz home has loaded, so the result submission is
        // the first call to fail.
        backend.stop();
        // Ten "Correct" answers and counter 11 set up a finished quiz, so the result screen can be
        // opened directly.
        for (int question = 1; question <= 10; question++) {
            DataQuiz answer = new DataQuiz();
            answer.setMessage("Correct");
            Constant.contactListQuestion.add(answer);
        }
        Constant.QUESTION_COUNTER = 11;
        driver.start(new Intent(context, QuizResultActivity.class)).settle(10);
        assertEquals("Try Again Later", driver.toasts.get(driver.toasts.size() - 1));
        assertEquals(1, Constant.QUESTION_COUNTER);
        assertTrue(Constant.contactListQuestion.isEmpty());
        // The failed submission clears the quiz state but leaves the play unused, so the counter
        // stays at 1.
        assertEquals(1, plays().getInt("counter", -1));
    }

    @Test
    public void withNoPlaysLeftARewardedVideoWatchedToTheEndGivesOneMore() throws Exception {
        openQuizHome();
        // With the counter at 0, counterdata offers the rewarded option instead of starting the
        // questions.
        plays().edit().putInt("counter", 0).apply();
        driver.click("counterdata");
        // earnspin starts the rewarded video, and driver.pass lets it run before its dialog is
        // checked.
        driver.click("earnspin").pass(5, 1);
        assertTrue(driver.dialogText(), driver.dialogText().contains("AdMob rewarded"));
        driver.click("Close").settle(10);
        assertEquals(QuizHomeActivity.class, driver.current().getClass());
        assertEquals("1", shown(R.id.counter));
    }

    @Test
    public void backDuringTheQuestionsStartsTheQuizAgain() throws Exception {
        openQuizHome();
        play();
        answer(true);
        driver.click("Next Question").settle(10);
        driver.perform("back");
        assertEquals(QuizHomeActivity.class, driver.current().getClass());
        assertEquals(1, Constant.QUESTION_COUNTER);
        assertTrue(Constant.contactListQuestion.isEmpty());
    }

    @Test
    public void anExpiredSessionAtTheResultIsShownAndTheQuizHomeOpens() throws Exception {
        openQuizHome();
        // The stored session key is replaced after the quiz home has loaded, so only the final
        // result submission meets it.
        context.getSharedPreferences("Spin", Context.MODE_PRIVATE).edit().putString("SessionKey", "expired").apply();
        play();
        for (int question = 1; question <= 10; question++) {
            answer(true);
            driver.click(question < 10 ? "Next Question" : "Finish").settle(10);
        }
        assertEquals("Invalid Session Id", driver.toasts.get(driver.toasts.size() - 1));
        assertEquals(QuizHomeActivity.class, driver.current().getClass());
        // The rejected submission adds no coins and uses no play, and the app returns to the quiz
        // home.
        assertEquals(120, backend.user("1").get("coins").getAsInt());
        assertEquals(1, plays().getInt("counter", -1));
    }
}
