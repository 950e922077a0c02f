/*
 * Runs one question of a ten-question arithmetic quiz per activity instance. onCreate draws two
 * random operands and builds a subtraction, addition or multiplication with one right and one
 * wrong answer. It puts the two answers on two buttons in random order while a five-second
 * CountDownTimer runs. A tap on either button, or the timer running out, advances the shared
 * Constant.QUESTION_COUNTER, appends a DataQuiz entry to Constant.contactListQuestion and shows a
 * dialog that can't be dismissed. That dialog relaunches this activity for a fresh question, or
 * opens QuizResultActivity once the counter passes 10. Back and the drawer button reset both
 * shared values and return to QuizHomeActivity.
 */
package com.valrovex.spinwheel.playquiz.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrovex.spinwheel.playquiz.R;
import com.valrovex.spinwheel.playquiz.custom.TextViewCustom;
import com.valrovex.spinwheel.playquiz.utils.DataQuiz;

import java.util.Random;

/**
 * Holds no quiz progress itself. Each question finishes this instance and starts a new one, so the
 * running count and the answer log live only in the static fields of Constant. rightAnswer and
 * wrongAnswer belong to the one question this instance shows.
 */
public class QuizPlayActivity extends Activity
{
    public ImageView drawerButton;
    /**
     * The value the question's arithmetic actually produces; a tapped button is judged by parsing
     * its text and comparing it with this.
     */
    public int rightAnswer;
    /**
     * The distractor, built in onCreate from rightAnswer so that it always differs from it: an
     * offset of 1 to 7 for subtraction and addition, and a factor of 2 to 8 for multiplication,
     * where rightAnswer is at least 1.
     */
    public int wrongAnswer;
    public TextViewCustom first;
    public TextViewCustom question;
    public TextViewCustom second;
    /**
     * Shows the seconds left and is written by the timer's onTick.
     */
    public TextViewCustom textCounter;
    /**
     * Assigned by MyCounter1 during onCreate. Both answer buttons, back and the drawer button call
     * cancel on it, so it must be started before any of them can be used.
     */
    public CountDownTimer countDownTimer = null;

    /**
     * Value of the Sound key in the SpinSound preferences. Only the exact string On enables the
     * click, correct and wrong sounds; a missing key leaves it null, which keeps them silent.
     */
    public String sound = null;
    public EarnCode AdUI;


    /**
     * Starts the countdown and keeps it in countDownTimer so the other handlers can cancel it. If
     * time runs out, the question is scored like a wrong tap, except that the log entry reads
     * Missed and the message says time is up.
     */
    public void MyCounter1()
    {
        // A total of 5000 ms with a tick every 1000 ms, so the display counts down about five
        // times before onFinish.
        this.countDownTimer = new CountDownTimer(5000, 1000)
        {
            public void onFinish()
            {
                // The timer has already ended here, so nothing needs cancelling. The counter is
                // advanced before logging so that the entry below and the end-of-quiz check both
                // see the new value.
                QuizPlayActivity.this.wrong();
                Constant.QUESTION_COUNTER = Constant.QUESTION_COUNTER + 1;

                DataQuiz info = new DataQuiz();
                // Counter minus one is the number of the question that just timed out: question 3
                // moves the counter to 4 and is logged as 3.
                info.setNumber(String.valueOf(Constant.QUESTION_COUNTER - 1));
                info.setMessage("Missed");
                // Points are stored as text, and a missed question earns 0, the same as a wrong
                // one.
                info.setPoints("0");
                Constant.contactListQuestion.add(info);

                final View dialog = LayoutInflater.from(QuizPlayActivity.this).inflate(R.layout.answerreview, null);
                android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(QuizPlayActivity.this);
                alert.setView(dialog);
                final AlertDialog dialog233 = alert.create();
                // Neither a touch outside nor back can close the dialog, so the only way on is
                // next or finish. Otherwise the player would be left on a question whose timer has
                // already ended.
                dialog233.setCanceledOnTouchOutside(false);
                dialog233.setCancelable(false);

                TextViewCustom message = (TextViewCustom) dialog.findViewById(R.id.settext);
                message.setText("Times Up! You Got No Coins For This Question");


                // After a reset to 1, the tenth question pushes the counter to 11, so this branch
                // offers finish instead of next. The same test and the same layout recur after a
                // right or a wrong tap.
                if (Constant.QUESTION_COUNTER > 10)
                {


                    TextViewCustom next = (TextViewCustom) dialog.findViewById(R.id.next);
                    TextViewCustom finish = (TextViewCustom) dialog.findViewById(R.id.finish);


                    next.setVisibility(View.GONE);
                    finish.setVisibility(View.VISIBLE);
                    finish.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            QuizPlayActivity.this.click();
                            // No extras are passed. The answer log stays in
                            // Constant.contactListQuestion and is not cleared here, unlike in the
                            // back and drawer handlers.
                            Intent wif = new Intent(QuizPlayActivity.this, QuizResultActivity.class);
                            ActivityOptions rightToLeft_bi = ActivityOptions.makeCustomAnimation(QuizPlayActivity.this, R.anim.left_to_right2, R.anim.right_to_left2);
                            Bundle bundle2 = rightToLeft_bi.toBundle();
                            startActivity(wif, bundle2);
                            dialog233.dismiss();
                            // Finishing this instance keeps finished question screens from piling
                            // up on the back stack.
                            finish();
                        }
                    });


                } else {
                    TextViewCustom next = (TextViewCustom) dialog.findViewById(R.id.next);
                    TextViewCustom finish = (TextViewCustom) dialog.findViewById(R.id.finish);
                    next.setVisibility(View.VISIBLE);
                    finish.setVisibility(View.GONE);

                    next.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            QuizPlayActivity.this.click();
                            // Starting this same activity again runs onCreate afresh, which draws
                            // a new question and starts a new timer. Finishing the current
                            // instance leaves only one question screen alive.
                            Intent wif = new Intent(QuizPlayActivity.this, QuizPlayActivity.class);
                            ActivityOptions rightToLeft_bi = ActivityOptions.makeCustomAnimation(QuizPlayActivity.this, R.anim.left_to_right2, R.anim.right_to_left2);
                            Bundle bundle2 = rightToLeft_bi.toBundle();
                            startActivity(wif, bundle2);
                            dialog233.dismiss();
                            finish();
                        }
                    });
                }


                // Once the dialog is showing, its window is set to full width, with the height
                // fitted to its content.
                dialog233.show();
                dialog233.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            public void onTick(long millisUntilFinished)
            {
                // Integer division drops the fraction and a 0 is prepended, so 4,300 ms left shows
                // as 04.
                QuizPlayActivity.this.textCounter.setText("0" + (millisUntilFinished / 1000));
            }
        }.start();
    }

    /**
     * Abandons the quiz. The timer is cancelled so it can't fire onFinish, log an entry or show a
     * dialog after this screen is gone. Then the shared counter goes back to 1 and the answer log
     * is emptied, so the next quiz starts at question 1 with no old entries.
     */
    public void onBackPressed()
    {
        click();
        countDownTimer.cancel();

        Constant.QUESTION_COUNTER = 1;

        Constant.contactListQuestion.clear();


        // The home screen is started explicitly with its own animation, and this instance finishes
        // itself; the superclass back handling is never called.
        Intent intent = new Intent(QuizPlayActivity.this, QuizHomeActivity.class);
        ActivityOptions rightToLeft_bi = ActivityOptions.makeCustomAnimation(this, R.anim.left_to_right, R.anim.right_to_left);
        Bundle bundle2 = rightToLeft_bi.toBundle();
        startActivity(intent, bundle2);
        finish();
    }

    /**
     * Builds and shows one question. textCounter is looked up before MyCounter1 starts the timer,
     * because the timer's onTick writes into it.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quizplay);

        AdUI = new EarnCode();
        // The view with id linear_add is handed to EarnCode; nothing else on this screen uses it.
        AdUI.loadGoogleBannerAds(QuizPlayActivity.this, findViewById(R.id.linear_add));


        // Read once per question, so a change to the setting takes effect on the next question
        // screen.
        SharedPreferences sharedPreferencesspin = getSharedPreferences("SpinSound", Context.MODE_PRIVATE);
        sound = sharedPreferencesspin.getString("Sound", null);





        this.textCounter = (TextViewCustom) findViewById(R.id.counter);

        this.first = (TextViewCustom) findViewById(R.id.first);

        this.second = (TextViewCustom) findViewById(R.id.second);
        MyCounter1();
        Random random = new Random();
        // Either 1 or 2, choosing which button carries the right answer.
        int name = random.nextInt(2) + 1;


        question = (TextViewCustom) findViewById(R.id.question);


        Random randomq = new Random();
        // Each operand runs from 1 to 99 and is never 0.
        int numbq1 = randomq.nextInt(99) + 1;
        int numbq2 = randomq.nextInt(99) + 1;
        // The digit count comes from log10: 1 to 9 give 1, and 10 to 99 give 2. For example,
        // log10(42) is about 1.62, so 2.62 truncates to 2.
        int numbOfDigitsq1 = (int) (Math.log10(numbq1) + 1);
        int numbOfDigitsq2 = (int) (Math.log10(numbq2) + 1);

        Random rand1 = new Random();
        // From 1 to 7: the distractor's offset in the two-digit cases, or one less than its
        // multiplier in the product case.
        int non1 = rand1.nextInt(7) + 1;

        // Two two-digit numbers give a subtraction or an addition, otherwise a multiplication
        if (numbOfDigitsq1 != 1 && numbOfDigitsq2 != 1)
        {
            // Subtraction is used only when the result can't go below zero: 85 - 23 = 62, and with
            // non1 = 4 the distractor is 58. Equal operands give 0, and the distractor is then
            // negative.
            if (numbq1 >= numbq2) {

                rightAnswer = numbq1 - numbq2;
                wrongAnswer = rightAnswer - non1;
                // The label uses the counter before any answer, so it shows this question's
                // number.
                question.setText("Q." + String.valueOf(Constant.QUESTION_COUNTER) + ") " + String.valueOf(numbq1) + " - " + String.valueOf(numbq2) + " = ?");


            } else {
                // Otherwise the operands are added, and the distractor lies above the sum: 23 + 85
                // = 108 gives 112 for non1 = 4.
                rightAnswer = numbq1 + numbq2;
                wrongAnswer = rightAnswer + non1;
                question.setText("Q." + String.valueOf(Constant.QUESTION_COUNTER) + ") " + String.valueOf(numbq1) + " + " + String.valueOf(numbq2) + " = ?");


            }

        } else {
            // A one-digit operand gives a multiplication, and the distractor scales the product by
            // non1 + 1, so it never equals the product. For example, 7 x 42 = 294, and with
            // non1 = 2 the distractor is 882.
            rightAnswer = numbq1 * numbq2;
            wrongAnswer = rightAnswer * (non1 + 1);
            question.setText("Q." + String.valueOf(Constant.QUESTION_COUNTER) + ") " + String.valueOf(numbq1) + " x " + String.valueOf(numbq2) + " = ?");
        }


        // A value of 1 puts the right answer on first; 2 puts it on second.
        if (name == 1)
        {

            this.first.setText(String.valueOf(rightAnswer));

            this.second.setText(String.valueOf(wrongAnswer));

        } else {

            this.second.setText(String.valueOf(rightAnswer));

            this.first.setText(String.valueOf(wrongAnswer));
        }

        // Both answer buttons run this same flow; they differ only in which button's text is
        // parsed.
        this.first.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Cancelled first so that the timer's onFinish can't also fire, which would count
                // the question twice and add a second log entry.
                countDownTimer.cancel();
                // Advanced before logging so that counter minus one is this question's number and
                // the end check below sees the new count.
                Constant.QUESTION_COUNTER = Constant.QUESTION_COUNTER + 1;

                // The button text was set from an int in onCreate, so parseInt gets the same value
                // back. The two answers always differ, so exactly one button matches.
                if (rightAnswer == Integer.parseInt(first.getText().toString()))
                {

                    correct();

                    DataQuiz info = new DataQuiz();
                    info.setNumber(String.valueOf(Constant.QUESTION_COUNTER - 1));
                    info.setMessage("Correct");
                    // A correct answer is logged with 2 points, matching the message shown.
                    info.setPoints("2");
                    Constant.contactListQuestion.add(info);


                    final View dialog = LayoutInflater.from(QuizPlayActivity.this).inflate(R.layout.answerreview, null);
                    android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(QuizPlayActivity.this);
                    alert.setView(dialog);
                    final AlertDialog dialog233 = alert.create();
                    dialog233.setCanceledOnTouchOutside(false);
                    // Made impossible to dismiss for the same reason as the timeout dialog: next
                    // or finish is the only way forward.
                    dialog233.setCancelable(false);


                    TextViewCustom message = (TextViewCustom) dialog.findViewById(R.id.settext);
                    message.setText("Correct Answer! You Got +2 Coins For This Question");


                    if (Constant.QUESTION_COUNTER > 10)
                    {


                        TextViewCustom next = (TextViewCustom) dialog.findViewById(R.id.next);
                        TextViewCustom finish = (TextViewCustom) dialog.findViewById(R.id.finish);


                        next.setVisibility(View.GONE);
                        finish.setVisibility(View.VISIBLE);
                        finish.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                QuizPlayActivity.this.click();
                                Intent wif = new Intent(QuizPlayActivity.this, QuizResultActivity.class);
                                ActivityOptions rightToLeft_bi = ActivityOptions.makeCustomAnimation(QuizPlayActivity.this, R.anim.left_to_right2, R.anim.right_to_left2);
                                Bundle bundle2 = rightToLeft_bi.toBundle();
                                startActivity(wif, bundle2);
                                dialog233.dismiss();
                                finish();
                            }
                        });


                    } else {
                        TextViewCustom next = (TextViewCustom) dialog.findViewById(R.id.next);
                        TextViewCustom finish = (TextViewCustom) dialog.findViewById(R.id.finish);
                        next.setVisibility(View.VISIBLE);
                        finish.setVisibility(View.GONE);

                        next.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                QuizPlayActivity.this.click();
                                Intent wif = new Intent(QuizPlayActivity.this, QuizPlayActivity.class);
                                ActivityOptions rightToLeft_bi = ActivityOptions.makeCustomAnimation(QuizPlayActivity.this, R.anim.left_to_right2, R.anim.right_to_left2);
                                Bundle bundle2 = rightToLeft_bi.toBundle();
                                startActivity(wif, bundle2);
                                dialog233.dismiss();
                                finish();
                            }
                        });
                    }


                    dialog233.show();
                    dialog233.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                } else {

                    // A wrong tap is logged like a timeout, but with the message Wrong.
                    wrong();

                    DataQuiz info = new DataQuiz();
                    info.setNumber(String.valueOf(Constant.QUESTION_COUNTER - 1));
                    info.setMessage("Wrong");
                    info.setPoints("0");
                    Constant.contactListQuestion.add(info);

                    final View dialog = LayoutInflater.from(QuizPlayActivity.this).inflate(R.layout.answerreview, null);
                    android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(QuizPlayActivity.this);
                    alert.setView(dialog);
                    final AlertDialog dialog233 = alert.create();
                    dialog233.setCanceledOnTouchOutside(false);
                    dialog233.setCancelable(false);

                    TextViewCustom message = (TextViewCustom) dialog.findViewById(R.id.settext);
                    message.setText("Wrong Answer! You Got No Coins For This Question");


                    if (Constant.QUESTION_COUNTER > 10)
                    {


                        TextViewCustom next = (TextViewCustom) dialog.findViewById(R.id.next);
                        TextViewCustom finish = (TextViewCustom) dialog.findViewById(R.id.finish);


                        next.setVisibility(View.GONE);
                        finish.setVisibility(View.VISIBLE);
                        finish.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                QuizPlayActivity.this.click();
                                Intent wif = new Intent(QuizPlayActivity.this, QuizResultActivity.class);
                                ActivityOptions rightToLeft_bi = ActivityOptions.makeCustomAnimation(QuizPlayActivity.this, R.anim.left_to_right2, R.anim.right_to_left2);
                                Bundle bundle2 = rightToLeft_bi.toBundle();
                                startActivity(wif, bundle2);
                                dialog233.dismiss();
                                finish();
                            }
                        });


                    } else {
                        TextViewCustom next = (TextViewCustom) dialog.findViewById(R.id.next);
                        TextViewCustom finish = (TextViewCustom) dialog.findViewById(R.id.finish);
                        next.setVisibility(View.VISIBLE);
                        finish.setVisibility(View.GONE);

                        next.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                QuizPlayActivity.this.click();
                                Intent wif = new Intent(QuizPlayActivity.this, QuizPlayActivity.class);
                                ActivityOptions rightToLeft_bi = ActivityOptions.makeCustomAnimation(QuizPlayActivity.this, R.anim.left_to_right2, R.anim.right_to_left2);
                                Bundle bundle2 = rightToLeft_bi.toBundle();
                                startActivity(wif, bundle2);
                                dialog233.dismiss();
                                finish();
                            }
                        });
                    }


                    dialog233.show();
                    dialog233.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });

        // Same flow as the first button, checking the text of second instead.
        this.second.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                // As with the first button, the timer must be cancelled before anything else so
                // the question isn't also scored as missed.
                countDownTimer.cancel();
                Constant.QUESTION_COUNTER = Constant.QUESTION_COUNTER + 1;


                if (rightAnswer == Integer.parseInt(second.getText().toString()))
                {

                    correct();

                    DataQuiz info = new DataQuiz();
                    info.setNumber(String.valueOf(Constant.QUESTION_COUNTER - 1));
                    info.setMessage("Correct");
                    info.setPoints("2");
                    Constant.contactListQuestion.add(info);


                    final View dialog = LayoutInflater.from(QuizPlayActivity.this).inflate(R.layout.answerreview, null);
                    android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(QuizPlayActivity.this);
                    alert.setView(dialog);
                    final AlertDialog dialog233 = alert.create();
                    dialog233.setCanceledOnTouchOutside(false);
                    dialog233.setCancelable(false);


                    TextViewCustom message = (TextViewCustom) dialog.findViewById(R.id.settext);
                    message.setText("Correct Answer! You Got +2 Coins For This Question");


                    if (Constant.QUESTION_COUNTER > 10)
                    {


                        TextViewCustom next = (TextViewCustom) dialog.findViewById(R.id.next);
                        TextViewCustom finish = (TextViewCustom) dialog.findViewById(R.id.finish);


                        next.setVisibility(View.GONE);
                        finish.setVisibility(View.VISIBLE);
                        finish.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                QuizPlayActivity.this.click();
                                Intent wif = new Intent(QuizPlayActivity.this, QuizResultActivity.class);
                                ActivityOptions rightToLeft_bi = ActivityOptions.makeCustomAnimation(QuizPlayActivity.this, R.anim.left_to_right2, R.anim.right_to_left2);
                                Bundle bundle2 = rightToLeft_bi.toBundle();
                                startActivity(wif, bundle2);
                                dialog233.dismiss();
                                finish();
                            }
                        });


                    } else {
                        TextViewCustom next = (TextViewCustom) dialog.findViewById(R.id.next);
                        TextViewCustom finish = (TextViewCustom) dialog.findViewById(R.id.finish);
                        next.setVisibility(View.VISIBLE);
                        finish.setVisibility(View.GONE);

                        next.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                QuizPlayActivity.this.click();
                                Intent wif = new Intent(QuizPlayActivity.this, QuizPlayActivity.class);
                                ActivityOptions rightToLeft_bi = ActivityOptions.makeCustomAnimation(QuizPlayActivity.this, R.anim.left_to_right2, R.anim.right_to_left2);
                                Bundle bundle2 = rightToLeft_bi.toBundle();
                                startActivity(wif, bundle2);
                                dialog233.dismiss();
                                finish();
                            }
                        });
                    }


                    dialog233.show();
                    dialog233.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                } else {

                    wrong();

                    DataQuiz info = new DataQuiz();
                    info.setNumber(String.valueOf(Constant.QUESTION_COUNTER - 1));
                    info.setMessage("Wrong");
                    info.setPoints("0");
                    Constant.contactListQuestion.add(info);

                    final View dialog = LayoutInflater.from(QuizPlayActivity.this).inflate(R.layout.answerreview, null);
                    android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(QuizPlayActivity.this);
                    alert.setView(dialog);
                    final AlertDialog dialog233 = alert.create();
                    dialog233.setCanceledOnTouchOutside(false);
                    dialog233.setCancelable(false);

                    TextViewCustom message = (TextViewCustom) dialog.findViewById(R.id.settext);
                    message.setText("Wrong Answer! You Got No Coins For This Question");


                    if (Constant.QUESTION_COUNTER > 10)
                    {


                        TextViewCustom next = (TextViewCustom) dialog.findViewById(R.id.next);
                        TextViewCustom finish = (TextViewCustom) dialog.findViewById(R.id.finish);


                        next.setVisibility(View.GONE);
                        finish.setVisibility(View.VISIBLE);
                        finish.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                QuizPlayActivity.this.click();
                                Intent wif = new Intent(QuizPlayActivity.this, QuizResultActivity.class);
                                ActivityOptions rightToLeft_bi = ActivityOptions.makeCustomAnimation(QuizPlayActivity.this, R.anim.left_to_right2, R.anim.right_to_left2);
                                Bundle bundle2 = rightToLeft_bi.toBundle();
                                startActivity(wif, bundle2);
                                dialog233.dismiss();
                                finish();
                            }
                        });


                    } else {
                        TextViewCustom next = (TextViewCustom) dialog.findViewById(R.id.next);
                        TextViewCustom finish = (TextViewCustom) dialog.findViewById(R.id.finish);
                        next.setVisibility(View.VISIBLE);
                        finish.setVisibility(View.GONE);

                        next.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                QuizPlayActivity.this.click();
                                Intent wif = new Intent(QuizPlayActivity.this, QuizPlayActivity.class);
                                ActivityOptions rightToLeft_bi = ActivityOptions.makeCustomAnimation(QuizPlayActivity.this, R.anim.left_to_right2, R.anim.right_to_left2);
                                Bundle bundle2 = rightToLeft_bi.toBundle();
                                startActivity(wif, bundle2);
                                dialog233.dismiss();
                                finish();
                            }
                        });
                    }


                    dialog233.show();
                    dialog233.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                }

            }
        });


        // The drawer button does what back does: it cancels the timer, resets the counter to 1,
        // clears the log and returns home.
        this.drawerButton = (ImageView) findViewById(R.id.btn_drawwer);
        this.drawerButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                QuizPlayActivity.this.click();

                countDownTimer.cancel();

                Constant.QUESTION_COUNTER = 1;

                Constant.contactListQuestion.clear();



                Intent wif = new Intent(QuizPlayActivity.this, QuizHomeActivity.class);
                ActivityOptions rightToLeft_bi = ActivityOptions.makeCustomAnimation(QuizPlayActivity.this, R.anim.left_to_right, R.anim.right_to_left);
                Bundle bundle2 = rightToLeft_bi.toBundle();

                startActivity(wif, bundle2);
                finish();

            }
        });

    }

    /**
     * Plays the click sound when sound is On. Each call creates its own MediaPlayer, which
     * releases itself on completion, so rapid taps each get their own player and none is kept in a
     * field.
     */
    public final void click()
    {
        if ("On".equals(sound)) {
            MediaPlayer player = MediaPlayer.create(this, R.raw.clickmp);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }


    /**
     * Same pattern as click, with the correct-answer sound.
     */
    public final void correct()
    {
        if ("On".equals(sound)) {
            MediaPlayer player = MediaPlayer.create(this, R.raw.correct);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }


    /**
     * Same pattern again, with the wrong-answer sound, which also plays when time runs out.
     */
    public final void wrong()
    {
        if ("On".equals(sound)) {
            MediaPlayer player = MediaPlayer.create(this, R.raw.wrong);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
}
