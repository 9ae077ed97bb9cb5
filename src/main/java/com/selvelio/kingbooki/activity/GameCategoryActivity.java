/*
 * Shows which betting categories a game offers and hands the chosen one to a play screen. The
 * "category" extra from the launching intent is scanned for the digits 1 to 7. Each digit found
 * reveals one tile, and each of the two combined tiles appears when any digit of its group is
 * present. Tiles for 1 to 4 and their combined tile open WriteAmountNewNewActivity, and tiles for
 * 5 to 7 and theirs open WriteAmountNewSDTActivity. Each passes its own digit as category_type, or
 * "0" for a combined tile, along with the game details copied from this screen's intent.
 */
package com.selvelio.kingbooki.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.selvelio.kingbooki.R;

public class GameCategoryActivity extends BaseActivity {
    Context context;
    /**
     * Tiles are only ever made visible here, never hidden, so each starts in whatever state the
     * layout gives it.
     */
    RelativeLayout rlCategoryOpen, rlCategoryClose, rlCategoryDouble, rlCategoryTeenpatti,  rlCategoryOpenCloseDoubleTeenpatti, rlCategorySp, rlCategoryDp, rlCategoryTp, rlCategorySpDpTp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_category);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title comes from the "gamename" extra, the same value later forwarded to the play
        // screens.
        getSupportActionBar().setTitle(getIntent().getStringExtra("gamename"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        rlCategoryOpen = findViewById(R.id.rlCategoryOpen);
        rlCategoryClose = findViewById(R.id.rlCategoryClose);
        rlCategoryDouble = findViewById(R.id.rlCategoryDouble);
        rlCategoryTeenpatti = findViewById(R.id.rlCategoryTeenpatti);
        rlCategoryOpenCloseDoubleTeenpatti = findViewById(R.id.rlCategoryOpenCloseDoubleTeenpatti);

        rlCategorySp = findViewById(R.id.rlCategorySp);
        rlCategoryDp = findViewById(R.id.rlCategoryDp);
        rlCategoryTp = findViewById(R.id.rlCategoryTp);
        rlCategorySpDpTp = findViewById(R.id.rlCategorySpDpTp);

        // The checks below match substrings, not whole values: for "1,5" the Teenpatti tile, the
        // combined 1–4 tile, the Sp tile and the combined 5–7 tile show, and a value such as "12"
        // counts as containing both 1 and 2.
        String category = getIntent().getStringExtra("category");
        if(category.contains("1"))
            rlCategoryTeenpatti.setVisibility(View.VISIBLE);
        if(category.contains("2"))
            rlCategoryDouble.setVisibility(View.VISIBLE);
        if(category.contains("3"))
            rlCategoryOpen.setVisibility(View.VISIBLE);
        if(category.contains("4"))
            rlCategoryClose.setVisibility(View.VISIBLE);
        // The combined tile appears whenever at least one of its single categories is offered.
        if(category.contains("1") || category.contains("2") || category.contains("3") || category.contains("4"))
            rlCategoryOpenCloseDoubleTeenpatti.setVisibility(View.VISIBLE);

        if(category.contains("5"))
            rlCategorySp.setVisibility(View.VISIBLE);
        if(category.contains("6"))
            rlCategoryDp.setVisibility(View.VISIBLE);
        if(category.contains("7"))
            rlCategoryTp.setVisibility(View.VISIBLE);
        // Same rule for the second group: any of 5, 6 or 7 reveals the combined tile.
        if(category.contains("5") || category.contains("6") || category.contains("7"))
            rlCategorySpDpTp.setVisibility(View.VISIBLE);

        rlCategoryOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tile-to-digit mapping is not in screen order: Open sends 3, Close 4, Double
                // 2 and Teenpatti 1, matching the visibility checks above.
                goPlayGameOCDT("3");
            }
        });

        rlCategoryClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPlayGameOCDT("4");
            }
        });

        rlCategoryDouble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPlayGameOCDT("2");
            }
        });

        rlCategoryTeenpatti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPlayGameOCDT("1");
            }
        });

        rlCategoryOpenCloseDoubleTeenpatti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "0" stands for the combined tile rather than a single category digit; the play
                // screen also receives the full category string alongside it.
                goPlayGameOCDT("0");
            }
        });

        rlCategorySp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPlayGameSDT("5");
            }
        });

        rlCategoryDp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPlayGameSDT("6");
            }
        });

        rlCategoryTp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPlayGameSDT("7");
            }
        });

        rlCategorySpDpTp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPlayGameSDT("0");
            }
        });
    }

    /**
     * Builds the intent for categories 1 to 4. Every extra except category_type is forwarded
     * unchanged from the intent that opened this screen, so an extra missing here arrives as null
     * there.
     */
    private void goPlayGameOCDT(String category_type){
        Intent intent = new Intent(context, WriteAmountNewNewActivity.class);
        intent.putExtra("gameid", getIntent().getStringExtra("gameid"));
        intent.putExtra("gamename", getIntent().getStringExtra("gamename"));
        intent.putExtra("starttime", getIntent().getStringExtra("starttime"));
        intent.putExtra("endtime", getIntent().getStringExtra("endtime"));
        intent.putExtra("category", getIntent().getStringExtra("category"));
        intent.putExtra("category_type", category_type);
        // Started through the stored context, which is this activity, so this screen stays on the
        // back stack beneath the play screen.
        context.startActivity(intent);
    }

    /**
     * Same forwarding as goPlayGameOCDT, but it targets the screen for categories 5 to 7.
     */
    private void goPlayGameSDT(String category_type){
        Intent intent = new Intent(context, WriteAmountNewSDTActivity.class);
        intent.putExtra("gameid", getIntent().getStringExtra("gameid"));
        intent.putExtra("gamename", getIntent().getStringExtra("gamename"));
        intent.putExtra("starttime", getIntent().getStringExtra("starttime"));
        intent.putExtra("endtime", getIntent().getStringExtra("endtime"));
        intent.putExtra("category", getIntent().getStringExtra("category"));
        intent.putExtra("category_type", category_type);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
