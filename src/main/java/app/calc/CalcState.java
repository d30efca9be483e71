/*
 * Holds one calculator's settings and its arithmetic expression, and turns that expression into
 * tokens, a display string and postfix order. tokenize() is the shared first step:
 * isExpressionComplete, toDisplayString and toPostfix each re-tokenize the current expression
 * field, so each sees its latest text. Tokens are numbers, single-character operators,
 * parentheses, or references written as 'C' followed by another calculator's id. copy() builds a
 * separate instance for the state, and toJson/fromJson carry only the target and notification
 * settings, not the expression or counts.
 */
package app.calc;

import android.graphics.Color;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;

import app.color.DateValue;
import app.color.NumberUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CalcState implements Serializable {
  public long parentId = -1;
  /**
   * This is the id that 'C' references in other calculators' expressions point to; toDisplayString
   * matches reference digits against it.
   */
  public long id = -1;
  public long groupId = -1;
  public int sortOrder = 0;
  public String label = "";
  public int textColor = Color.parseColor("#D4282828");
  public int backgroundColor = Color.parseColor("#D3FFA9");
  public String numberFormat = "0";
  /**
   * Numeric amounts are held as longs produced by NumberUtils.toMillis rather than as doubles;
   * targetValue below uses the same form.
   */
  public long initialValue = NumberUtils.toMillis(0.0);
  public long increase = NumberUtils.toMillis(1.0);
  public long countValue = NumberUtils.toMillis(0.0);
  /**
   * copy() calls copy() on each of these three DateValue fields, so a copy never shares them with
   * the original.
   */
  public DateValue startDate = new DateValue();
  public DateValue lastDate = new DateValue();
  public DateValue savedMemory = new DateValue();
  public int mode = 0;
  /**
   * Source text for tokenize(); characters that are not parentheses, operators, number characters,
   * '.' or 'C' are dropped when tokenizing.
   */
  public String expression = "";
  public String result = "";
  public int tag = 0;

  @SuppressWarnings("serial")
  public ArrayDeque<String> tokenStack = new ArrayDeque<>();

  // these settings are stored through toJson and fromJson
  public boolean targetEnabled = false;
  public long targetValue = NumberUtils.toMillis(0.0);
  public boolean notifySoundEnabled = false;
  public boolean notifyVibrationEnabled = false;
  public boolean resetValueEnabled = false;

  /**
   * Checks that the expression could be evaluated: its last token must be a closing parenthesis, a
   * number or a reference, and the counts of '(' and ')' must match. For (C4+2 the last token 2
   * passes the first test, but one '(' against zero ')' gives false.
   */
  public boolean isExpressionComplete() {
    final ArrayList<String> tokens = tokenize();
    String last = "";
    if (tokens.size() > 0)
      last = tokens.get(tokens.size() - 1);

    // The default locale's decimal separator decides the check below: where it is a comma, dots in
    // the last token become commas before NumberUtils.isNumber sees it, so 3.5 is tested as 3,5.
    DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance();
    DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
    final char decimalSeparator = symbols.getDecimalSeparator();
    if (decimalSeparator == ',')
      last = last.replace('.', ',');

    // must end either with a closing parenthesis, a number or a variable
    if (last.compareTo(")") != 0 && !NumberUtils.isNumber(last) && (last.isEmpty() || last.charAt(0) != 'C'))
      return false;

    // find unmatched opening or closing parentheses
    int openParenCnt = 0;
    int closeParenCnt = 0;
    for (int i = 0; i < tokens.size(); ++i) {
      if (tokens.get(i).compareTo("(") == 0)
        openParenCnt += 1;
      else if (tokens.get(i).compareTo(")") == 0)
        closeParenCnt += 1;
    }
    return openParenCnt == closeParenCnt;
  }

  @SuppressWarnings("unchecked")
  public CalcState copy() {
    // Strings are shared because they are immutable, the three DateValue fields are copied, and
    // tokenStack is cloned so pushing or popping on the copy leaves the original's deque
    // unchanged.
    final CalcState cs = new CalcState();
    cs.parentId = this.parentId;
    cs.id = this.id;
    cs.groupId = this.groupId;
    cs.sortOrder = this.sortOrder;
    cs.label = this.label;
    cs.textColor = this.textColor;
    cs.backgroundColor = this.backgroundColor;
    cs.numberFormat = this.numberFormat;
    cs.initialValue = this.initialValue;
    cs.increase = this.increase;
    cs.countValue = this.countValue;
    cs.startDate = this.startDate.copy();
    cs.lastDate = this.lastDate.copy();
    cs.savedMemory = this.savedMemory.copy();
    cs.mode = this.mode;
    cs.expression = this.expression;
    cs.result = this.result;
    // A null tokenStack is not carried over; the new instance keeps its own fresh empty deque
    // instead.
    if (this.tokenStack != null) {
      cs.tokenStack = (ArrayDeque<String>)this.tokenStack.clone();
    }
    cs.targetEnabled = this.targetEnabled;
    cs.targetValue = this.targetValue;
    cs.notifySoundEnabled = this.notifySoundEnabled;
    cs.notifyVibrationEnabled = this.notifyVibrationEnabled;
    cs.resetValueEnabled = this.resetValueEnabled;
    return cs;
  }

  /**
   * Renders the expression for display: each 'C' reference becomes the label of the calculator in
   * calculators whose id matches the digits after 'C', unknown ids print as 0, and % prints as '
   * mod '. Other tokens are joined with no spaces. With calculator 7 labelled Rent, C7%2 shows as
   * 'Rent mod 2'.
   */
  public String toDisplayString(final ArrayList<CalcState> calculators) {
    final StringBuilder result = new StringBuilder();
    final ArrayList<String> tokens = this.tokenize();
    for (int i = 0; i < tokens.size(); ++i) {
      String elem = tokens.get(i);
      // charAt(0) is always valid here because tokenize() never emits an empty token.
      if (elem.charAt(0) == 'C') {
        boolean found = false;
        final long _refId = NumberUtils.atol(elem.substring(1));
        for (int j = 0; j < calculators.size(); ++j) {
          if (_refId == calculators.get(j).id) {
            found = true;
            elem = calculators.get(j).label;
            break;
          }
        }
        if (!found)
          elem = "0";
      } else if (elem.equals("%"))
        elem = " mod ";
      result.append(elem);
    }
    return result.toString();
  }

  /**
   * Scans one character at a time: a parenthesis or operator closes any pending token and becomes
   * a token of its own, while digits, '.' and 'C' accumulate into the pending token. Where
   * NumberUtils counts + as an operator and digits as numbers, C12+3.5 yields C12, +, 3.5. Because
   * 'C' is just another accumulating character, 3C4 stays one token.
   */
  public ArrayList<String> tokenize() {
    final ArrayList<String> tokens = new ArrayList<>();
    StringBuilder currentToken = new StringBuilder();
    for (int i = 0; i < expression.length(); ++i) {
      final String digit_s = expression.substring(i, i + 1);
      if (NumberUtils.isOpenParen(digit_s)
              || NumberUtils.isCloseParen(digit_s)
              || NumberUtils.isOperator(digit_s)) {
        if (currentToken.length() > 0) {
          tokens.add(currentToken.toString());
          currentToken = new StringBuilder();
        }
        tokens.add(digit_s);
      } else {
        if (NumberUtils.isNumber(digit_s) || digit_s.equals(".") || digit_s.equals("C"))
          currentToken.append(digit_s);
      }
    }
    // Flushes the trailing number or reference; without this the last operand would be lost.
    if (currentToken.length() > 0)
      tokens.add(currentToken.toString());
    return tokens;
  }

  /**
   * Only the five target and notification settings are written; a JSONException makes the result
   * an empty string.
   */
  public String toJson() {
    final JSONObject data = new JSONObject();
    try {
      data.put("EnableTarget", this.targetEnabled);
      data.put("TargetValue", this.targetValue);
      data.put("EnableNotifySound", this.notifySoundEnabled);
      data.put("EnableNotifyVibration", this.notifyVibrationEnabled);
      data.put("EnableResetValue", this.resetValueEnabled);
      return data.toString();
    } catch (final JSONException e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Shunting-yard conversion into postfix (reverse Polish) order, with + and - below *, / and %,
   * all left-associative. Example: 2+3*4 gives 2 3 4 * +.
   */
  @SuppressWarnings("serial")
  public ArrayDeque<String> toPostfix() {
    String token;
    final ArrayList<String> tokens = tokenize();
    final ArrayDeque<String> stack = new ArrayDeque<>();
    final ArrayDeque<String> postfix = new ArrayDeque<>();
    // Wrapping the list in parentheses means the final ')' pops every remaining operator, and the
    // leading '(' keeps the stack non-empty for the getLast() checks on *, / and %.
    tokens.add(0, "(");
    tokens.add(")");
    String currentNumber = "";
    for (int i = 0; i < tokens.size(); ++i) {
      token = tokens.get(i);
      // An operand is held in currentNumber and written out only when the next operator or ')'
      // arrives.
      if (NumberUtils.isNumericToken(token) || token.charAt(0) == 'C') {
        currentNumber = token;
      } else if (token.equals("+") || token.equals("-")) {
        if (currentNumber.length() > 0) {
          postfix.add(currentNumber);
          currentNumber = "";
        }
        // + and - have the lowest precedence, so every stacked operator back to the nearest '(' is
        // emitted first, which also keeps equal-precedence operators left-associative.
        while (stack.size() > 0 && !stack.getLast().equals("(")) {
          postfix.add(stack.removeLast());
        }
        stack.add(token);
      } else if (token.equals("*") || token.equals("/") || token.equals("%")) {
        if (currentNumber.length() > 0) {
          postfix.add(currentNumber);
          currentNumber = "";
        }
        // Popping at most one operator is enough: each *, / or % pushed here first removes any *,
        // / or % directly beneath it, so two of them never sit adjacent at the top.
        if (stack.getLast().equals("*")
                || stack.getLast().equals("/")
                || stack.getLast().equals("%")) {
          postfix.add(stack.removeLast());
        }
        stack.add(token);
      } else if (token.equals("(")) {
        stack.add(token);
      } else if (token.equals(")")) {
        if (currentNumber.length() > 0) {
          postfix.add(currentNumber);
          currentNumber = "";
        }
        // Moves operators to the output until the matching '(' is reached; that '(' is then
        // discarded.
        while (stack.size() > 0) {
          if (stack.getLast().equals("(")) {
            stack.removeLast();
            break;
          }
          postfix.add(stack.removeLast());
        }
      }
    }
    return postfix;
  }

  /**
   * Every setting is first reset to false or 0, so a null string, a missing or null key, or an
   * unparsable string leaves these defaults. Settings read before a later failing key keep their
   * parsed values.
   */
  public void fromJson(final String json) {
    this.targetEnabled = false;
    this.targetValue = 0;
    this.notifySoundEnabled = false;
    this.notifyVibrationEnabled = false;
    this.resetValueEnabled = false;
    if (json == null)
      return;
    try {
      final JSONObject data = new JSONObject(json);
      if (!data.isNull("EnableTarget"))
        this.targetEnabled = data.getBoolean("EnableTarget");
      if (!data.isNull("TargetValue"))
        this.targetValue = data.getLong("TargetValue");
      if (!data.isNull("EnableNotifySound"))
        this.notifySoundEnabled = data.getBoolean("EnableNotifySound");
      if (!data.isNull("EnableNotifyVibration"))
        this.notifyVibrationEnabled = data.getBoolean("EnableNotifyVibration");
      if (!data.isNull("EnableResetValue"))
        this.resetValueEnabled = data.getBoolean("EnableResetValue");
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
