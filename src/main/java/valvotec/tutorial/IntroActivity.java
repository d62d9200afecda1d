/*
 * Builds the slide list from two string arrays, then lets one button step a position counter
 * forward while a second button jumps straight to the end. showSlide is the only method that
 * changes position, and finishIntro is the only exit that writes the preference and decides
 * whether MainActivity follows.
 */
package valvotec.tutorial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;
import valvotec.model.SliderItem;

/**
 * The introduction: shown after log-in while the preference firstopen is true, and again from the
 * settings' terms row. It pages through the slides; at the end it stores firstopen=false and, when
 * it was given a user, opens MainActivity with the extras (user, notification, shared files) and
 * action it was started with.
 */
public class IntroActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate, index-aligned with the two string arrays.
     */
    private final List<SliderItem> slides = new ArrayList<>();
    /**
     * Index of the slide on screen; starts at 0 and only moves forward.
     */
    private int position;
    private TextView titleText;
    private TextView descriptionText;
    private TextView pageText;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        String[] titles = getResources().getStringArray(R.array.intro_titles);
        String[] descriptions = getResources().getStringArray(R.array.intro_descriptions);
        // The loop runs over titles.length, so the descriptions array needs at least as many
        // entries or descriptions[i] throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < titles.length; i++) {
            slides.add(new SliderItem(titles[i], descriptions[i]));
        }
        titleText = findViewById(R.id.introTitle);
        descriptionText = findViewById(R.id.introDescription);
        pageText = findViewById(R.id.introPage);
        nextButton = findViewById(R.id.introNext);
        nextButton.setOnClickListener(v -> {
            // With three slides, positions 0 and 1 advance and position 2 finishes the intro.
            if (position < slides.size() - 1) {
                showSlide(position + 1);
            } else {
                finishIntro();
            }
        });
        findViewById(R.id.introSkip).setOnClickListener(v -> finishIntro());
        // Needs at least one title; with an empty array slides.get(0) throws.
        showSlide(0);
    }

    private void showSlide(int index) {
        position = index;
        titleText.setText(slides.get(index).getTitle());
        descriptionText.setText(slides.get(index).getDescription());
        // The page label is one-based: index 0 of 3 slides reads "1 / 3".
        pageText.setText((index + 1) + " / " + slides.size());
        // On the last slide the button switches to the start label, since the next click finishes.
        nextButton.setText(index == slides.size() - 1 ? R.string.introStart : R.string.introNext);
    }

    private void finishIntro() {
        // Written before the user check, so both the finish path and the skip button clear the
        // flag; apply() stores it asynchronously.
        getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE).edit().putBoolean("firstopen", false).apply();
        // Without a "user" extra, as when opened from the settings, the intro only closes.
        if (getIntent().hasExtra("user")) {
            Intent i = new Intent(this, MainActivity.class);
            // Copies every extra and the action so MainActivity sees the same request that started
            // the intro.
            i.putExtras(getIntent());
            i.setAction(getIntent().getAction());
            // Only the read and write URI grant flags are carried over, so MainActivity keeps
            // access to shared file URIs; all other flags of the starting intent are dropped.
            i.addFlags(getIntent().getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            startActivity(i);
        }
        finish();
    }
}
