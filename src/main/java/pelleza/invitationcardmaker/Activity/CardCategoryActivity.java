/*
 * Lists the card category names from the card_categories array in a ListView built in code, with
 * this activity as its click listener. The only thing passed on is the tapped row's index, sent as
 * the "pos" extra to SetUserDataActivity.
 */
package pelleza.invitationcardmaker.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import pelleza.invitationcardmaker.R;

/**
 * The card categories, in the order of SetUserDataActivity's "pos" switch; a tap opens the card
 * details for that category.
 */
public class CardCategoryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Read by SetUserDataActivity: when set, continue opens the card maker without the wait dialog.
     */
    public static boolean waitingForAd = false;
    ListView categoryList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryList = new ListView(this);
        setContentView(categoryList);
        categoryList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.card_categories)));
        categoryList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, SetUserDataActivity.class);
        // The index is the row's place in card_categories, so reordering that array changes which
        // category each row opens.
        intent.putExtra("pos", position);
        startActivity(intent);
    }
}
