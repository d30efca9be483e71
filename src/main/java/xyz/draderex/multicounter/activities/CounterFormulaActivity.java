/*
 * Lets the user build a counter formula on a keypad of digits, operators, parentheses, a backspace
 * key and counter references, and returns it as a string. onCreate reads the CalcState from the
 * "CounterItem" extra, loads the counters of its group, splits the stored expression into tokens
 * and fills the names used by the counter picker. Each press goes through onClickPad, which
 * appends a token only when it fits after the last one, and refreshFormula then redraws the text.
 * onClickBtnOk joins the tokens, checks them through CalcState, and returns them as the "Formula"
 * extra or marks the field with a warning icon.
 */
package xyz.draderex.multicounter.activities;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import app.calc.CalcState;
import app.color.CounterDatabase;
import app.color.NumberUtils;
import dialogs.ListDialogFragment;

import xyz.draderex.multicounter.MyApp;
import xyz.draderex.multicounter.R;

public class CounterFormulaActivity extends AppCompatActivity {

    /**
     * The keypad is five rows by four columns, so a button's position in padButtons is row *
     * columnCount + col.
     */
    private final int rowCount = 5;
    private final int columnCount = 4;

    /**
     * Laid out in the same order as the btnPadRC ids. "B" deletes the last token, "C" opens the
     * counter picker, and "%" is shown as " mod ".
     */
    private final String[][] padLabels = {
            {"B", "C", "%", "/"},
            {"7", "8", "9", "*"},
            {"4", "5", "6", "-"},
            {"1", "2", "3", "+"},
            {"0", ".", "(", ")"}
    };

    private CalcState counterItem;
    /**
     * Holds the buttons in row-major order, so onClickPad can turn indexOf back into a row and
     * column of padLabels.
     */
    private final ArrayList padButtons = new ArrayList();
    /**
     * Holds one token per entry. A counter reference is "C" followed by the counter id, for
     * example "C12", and each other key is its own one-character token.
     */
    private final ArrayList<String> formulaTokens = new ArrayList<>();
    /**
     * Filled in onCreate in the same order as counterNames, so a position picked in the list
     * dialog indexes this list directly.
     */
    private final ArrayList<CalcState> counterItems = new ArrayList<>();
    private final ArrayList counterNames = new ArrayList();
    private TextView formulaView;

    /**
     * Builds the shown text from the tokens, for example ["C3", "+", "2"] with counter 3 labelled
     * Apples gives "[Apples]+2". A counter id not in counterItems is shown as "0". The warning
     * icon is cleared, so any edit after a failed OK removes it.
     */
    public void refreshFormula() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < formulaTokens.size(); i++) {
            String t = formulaTokens.get(i);
            if (t.substring(0, 1).compareToIgnoreCase("C") == 0) {
                long counterID = NumberUtils.atol(t.substring(1));
                boolean found = false;
                for (CalcState item : counterItems) {
                    if (item.id == counterID) {
                        t = "[" + item.label;
                        t += "]";
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    t = "0";
                }
            } else if (t.equals("%")) {
                t = " mod ";
            }
            s.append(t);
        }
        formulaView.setText(s.toString());
        formulaView.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Returns "" when there are no tokens, so the checks that follow treat the start of a formula
     * as an empty last token.
     */
    private String getLastToken() {
        String lastToken = "";
        if (formulaTokens.size() > 0) {
            lastToken = formulaTokens.get(formulaTokens.size() - 1);
        }
        return lastToken;
    }

    private void initViews() {
        setContentView(R.layout.activity_counter_formula);

        // save global reference counterItem
        counterItem = (CalcState) getIntent().getSerializableExtra("CounterItem");

        formulaView = findViewById(R.id.txtFormula);

        // save all the buttons in a list
        padButtons.add(findViewById(R.id.btnPad00));
        padButtons.add(findViewById(R.id.btnPad01));
        padButtons.add(findViewById(R.id.btnPad02));
        padButtons.add(findViewById(R.id.btnPad03));
        padButtons.add(findViewById(R.id.btnPad10));
        padButtons.add(findViewById(R.id.btnPad11));
        padButtons.add(findViewById(R.id.btnPad12));
        padButtons.add(findViewById(R.id.btnPad13));
        padButtons.add(findViewById(R.id.btnPad20));
        padButtons.add(findViewById(R.id.btnPad21));
        padButtons.add(findViewById(R.id.btnPad22));
        padButtons.add(findViewById(R.id.btnPad23));
        padButtons.add(findViewById(R.id.btnPad30));
        padButtons.add(findViewById(R.id.btnPad31));
        padButtons.add(findViewById(R.id.btnPad32));
        padButtons.add(findViewById(R.id.btnPad33));
        padButtons.add(findViewById(R.id.btnPad40));
        padButtons.add(findViewById(R.id.btnPad41));
        padButtons.add(findViewById(R.id.btnPad42));
        padButtons.add(findViewById(R.id.btnPad43));

        // assign events for the buttons
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                View button = (View) padButtons.get(row * 4 + col);
                if (padLabels[row][col].length() > 0) {
                    // Only keys with a label get a listener, and each routes to onClickPad.
                    button.setOnClickListener(view -> onPadButtonClick(view));
                } else {
                    button.setEnabled(false);
                }
            }
        }
    }

    private void onPadButtonClick(View view) {
        onClickPad(view);
    }

    public void onClickBack(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onClickBtnOk(View view) {
        Intent resultIntent = new Intent();
        StringBuilder formula = new StringBuilder();
        for (int i = 0; i < formulaTokens.size(); i++) {
            formula.append(formulaTokens.get(i));
        }

        // The expression is stored before the check because isExpressionComplete reads it from
        // counterItem.
        counterItem.expression = formula.toString();
        // An empty or incomplete formula keeps the activity open with an exclamation icon on the
        // right of the formula text.
        if (formula.length() == 0 || !counterItem.isExpressionComplete()) {
            Drawable warningIcon = ContextCompat.getDrawable(this, R.drawable.exclamation);
            warningIcon.setBounds(0, 0, warningIcon.getIntrinsicWidth(), warningIcon.getIntrinsicHeight());
            formulaView.setCompoundDrawables(null, null, warningIcon, null);
            return;
        }

        resultIntent.putExtra("Formula", formula.toString());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public void onClickPad(View view) {
        int index = padButtons.indexOf(view);

        // For example index 13 gives row 3 and column 1, which is the "2" key.
        int row = index / columnCount;
        int col = index % columnCount;
        String padLabel = padLabels[row][col];

        String token = getLastToken();

        // The picker's result arrives in onCounterPicked under the same tag. The tag lookup stops
        // a second dialog from opening on a double tap.
        if (padLabel.compareToIgnoreCase("C") == 0) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentByTag("counter_dialog") != null) {
                return; // already shown
            }

            fm.setFragmentResultListener("counter_dialog", this, (requestKey, bundle) -> onCounterPicked("counter_dialog", requestKey, bundle));

            ListDialogFragment.newInstance(MyApp.getAppResources().getString(R.string.select_counter), counterNames)
                    .show(fm, "counter_dialog");
        } else if (padLabel.compareToIgnoreCase("B") == 0) {
            // Removes a whole token, so one press deletes one digit or a whole counter reference.
            if (formulaTokens.size() > 0) formulaTokens.remove(formulaTokens.size() - 1);
        } else if (NumberUtils.isOperator(padLabel)) {
            // With && binding before ||, an operator is added only when the last token is neither
            // an operator nor "(", or when it is ")", so two operators never sit side by side.
            if (!NumberUtils.isOperator(token) && !NumberUtils.isOpenParen(token) || NumberUtils.isCloseParen(token)) {
                formulaTokens.add(padLabel);
            }
        } else if (NumberUtils.isOpenParen(padLabel)) {
            // "(" may follow only an operator or another "(".
            if (NumberUtils.isOperator(token) || NumberUtils.isOpenParen(token)) {
                formulaTokens.add(padLabel);
            }
        } else if (NumberUtils.isCloseParen(padLabel)) {
            // ")" may follow a number, a counter or another ")", and only while more "(" than ")"
            // exist. For "(1+(2" the counts are 2 and 0, so two ")" are accepted and a third is
            // not.
            if (NumberUtils.isNumber(token) || NumberUtils.isCounterToken(token) || NumberUtils.isCloseParen(token)) {
                int leftCount = 0, rightCount = 0;
                for (int i = 0; i < formulaTokens.size(); i++) {
                    if (NumberUtils.isOpenParen(formulaTokens.get(i))) {
                        leftCount++;
                    } else if (NumberUtils.isCloseParen(formulaTokens.get(i))) {
                        rightCount++;
                    }
                }
                if (leftCount > rightCount) { // if there's unmatched left-paren exists
                    formulaTokens.add(padLabel);
                }
            }
        } else {
            // Digits and "." are added as they come, one token each.
            formulaTokens.add(padLabel);
        }
        refreshFormula();
    }

    private void onCounterPicked(String tag, String requestKey, Bundle result) {
        if (!requestKey.equals(tag)) return;

        int index = result.getInt("position");
        // For example a counter with id 12 becomes the token "C12".
        String token = "C" + counterItems.get(index).id;

        String lastToken = getLastToken();
        // A counter reference may start the formula or follow an operator or "(". Anywhere else
        // the pick is dropped.
        if (lastToken.length() == 0 || NumberUtils.isOperator(lastToken) || NumberUtils.isOpenParen(lastToken)) {
            formulaTokens.add(token);
            refreshFormula();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // handle Back press
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // initViews reads counterItem from the intent, and the load below needs its groupId.
        initViews();

        StringBuilder formula;

        // load counters list
        try (SQLiteOpenHelper dba = new CounterDatabase(this);
             SQLiteDatabase db = dba.getWritableDatabase()) {

            // Fills counterItems with counters of this counter's group, which refreshFormula and
            // the picker both read.
            CounterDatabase.loadCountersOfType(db, counterItem.groupId, counterItems, 0);
        }

        // split the stored formula into tokens; only counter references are grouped
        formula = new StringBuilder();
        // Operators and parentheses end any pending "C..." token and become their own tokens.
        // Digits extend a pending counter token, and otherwise they, like ".", become single
        // tokens. A "C" starts a counter token, and other characters are skipped. For example
        // "C12+3" gives ["C12", "+", "3"].
        int i = 0;
        while (i < counterItem.expression.length()) {
            String ch = counterItem.expression.substring(i, i + 1);

            if (NumberUtils.isOpenParen(ch)
                    || NumberUtils.isCloseParen(ch)
                    || NumberUtils.isOperator(ch)) {
                if (formula.length() > 0) {
                    formulaTokens.add(formula.toString());
                    formula = new StringBuilder();
                }
                formulaTokens.add(ch);
            } else if (formula.length() > 0 && NumberUtils.isNumber(ch)) {
                formula.append(ch);
            } else if (NumberUtils.isNumber(ch) || ch.equals(".")) {
                formulaTokens.add(ch);
            } else if (ch.equals("C")) {
                formula.append(ch);
            }
            i++;
        }

        // Flushes a counter reference that ends the expression, since no operator follows it to
        // trigger the flush.
        if (formula.length() > 0) formulaTokens.add(formula.toString());

        // collect the counter names for the picker
        counterNames.clear();
        // Keeps the names in the same order as counterItems so the picker position maps back to a
        // counter.
        for (i = 0; i < counterItems.size(); i++) {
            counterNames.add(counterItems.get(i).label);
        }

        refreshFormula();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
