/*
 * Evaluates a formula given as a queue of tokens in postfix order against form items whose
 * position property matches the operand tokens. An operand resolves to the current value of a
 * number item or the sum of a subform, and the matching item is cached by token until clearCache.
 * calculate returns null when an operand has no value, a divisor is zero or the stack ends up
 * empty. tryCalculate runs the same evaluation but only reports whether it threw.
 */
package com.pelvara.app.oa.approval.base;

import android.text.TextUtils;

import com.pelvara.app.oa.approval.core.ApprovalFormItem;
import com.pelvara.app.oa.approval.core.ApprovalTag;
import com.pelvara.app.oa.approval.element.SubformElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 编辑态表单计算控件
 */

public class FormulaCalculator implements ApprovalTag<Collection<ApprovalFormItem>> {

    private String name = "";
    /**
     * Kept intact across evaluations; evaluate copies it into tempTokens because polling removes
     * tokens from the queue.
     */
    private LinkedBlockingQueue<String> tokens = new LinkedBlockingQueue<>();//原始的字符串
    private LinkedBlockingQueue<String> tempTokens = new LinkedBlockingQueue<>();
    private Map<String, ApprovalFormItem> elements = new HashMap<>();
    /**
     * Operand stack for postfix evaluation; cleared at the start of each evaluate.
     */
    private Stack<BigDecimal> result = new Stack<>();

    public FormulaCalculator(LinkedBlockingQueue<String> input, String name) {
        this.tokens = input;
        this.name = name;
    }

    public BigDecimal calculate(Collection<ApprovalFormItem> tags) throws RuntimeException {
        return evaluate(tags, false);
    }

    /**
     * 有多少个被计算的数字
     */
    public int countOperands() {
        // Counts distinct non-operator tokens, e.g. a, b, +, a, * gives 2.
        List<String> operands = new ArrayList<>();
        for (String token : tokens) {
            if (!"+-*/%^()".contains(token) && !operands.contains(token)) {
                operands.add(token);
            }
        }
        return operands.size();
    }

    /**
     * 判断是否引用了某个元素
     */
    public boolean referencesElement(ApprovalFormItem ele) {
        // True as soon as any token equals the element's propertiesPosition; a null element or
        // null options gives false.
        for (String token : tokens) {
            if ((ele != null) && (ele.getOptions() != null)
                    && token.equals(ele.getOptions().propertiesPosition())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 试算，出错时返回false
     */
    public boolean tryCalculate(Collection<ApprovalFormItem> children) {
        try {
            // Stack underflow and unparsable numbers surface as RuntimeExceptions, which are
            // logged and turned into false.
            evaluate(children, true);
        } catch (RuntimeException e) {
            Logger.log(FormulaCalculator.class, e.getMessage());
            return false;
        }
        return true;
    }


    /**
     * After this call elements is empty, so a later evaluate resolves its tokens again.
     */
    public void clearCache() {
        this.elements.clear();
        this.elements = new HashMap<>();
    }


    /**
     * 计算过程
     */
    private BigDecimal evaluate(Collection<ApprovalFormItem> children, boolean tryCalculating) {
        BigDecimal res = new BigDecimal("0");
        if (tokens.isEmpty()) {
            return res;
        }
        tempTokens.clear();
        result.clear();
        tempTokens.addAll(tokens);
        String token;
        BigDecimal a;
        BigDecimal b;
        boolean divideByZero = false;
        boolean unvalued = false;
        int acceptableOperatorCount = 0;
        // Example: tokens a, b, / with a = 1 and b = 4 push 1 and 4; the / pops both and pushes
        // 0.2500000000 (scale 10, half-up), which is returned. An operator with fewer than two
        // operands on the stack throws EmptyStackException.
        while ((token = tempTokens.poll()) != null) {

            if ("+-*/%^()".contains(token)) {
                //计算过程
                acceptableOperatorCount++;
                // b is popped first because it was pushed last, which keeps a - b and a / b in
                // written order.
                b = result.pop();
                a = result.pop();
                res = new BigDecimal("0");
                switch (token.charAt(0)) {
                    case '+':
                        res = a.add(b);
                        break;
                    case '-':
                        res = a.subtract(b);
                        break;
                    case '*':
                        res = a.multiply(b);
                        break;
                    case '/':
                        // Only a zero divisor is refused. In a trial run the zero is silently
                        // pushed.
                        if (b.signum() != 0) {
                            res = a.divide(b, 10, BigDecimal.ROUND_HALF_UP);
                        } else if (!tryCalculating) {
                            divideByZero = true;
                        }
                        break;
                    case '%':
                        break;
                    case '(':
                        break;
                    case ')':
                        break;
                    case '^':
                        break;
                }
                result.push(res);
            } else {
                String newToken = resolveToken(token, children);
                // A null or empty operand value stops the loop at once and makes the whole result
                // null.
                if (TextUtils.isEmpty(newToken)) {
                    unvalued = true;
                    break;
                }
                if (!TextUtils.isEmpty(newToken)) {
                    result.push(new BigDecimal(newToken));
                }
            }
        }
        if (unvalued) {
            return null;
        }
        // Checked after the loop, so the toast is shown at most once per evaluation.
        if (divideByZero) {
            AppHelper.showToast( "\u9664\u6570\u4e0d\u80fd\u4e3a0");
            return null;
        }
        if (acceptableOperatorCount == tokens.size() || result.isEmpty()) {
            return null;
        }
        res = result.pop();
        return res;
    }


    /**
     * 从预存的上下文中提取字符串
     */
    private String resolveToken(String token, Collection<ApprovalFormItem> elements) {
        String value;
        // For an uncached token, the given elements are scanned, the first whose position matches
        // is cached and its value returned. With no match the token counts as 0 and is not cached,
        // so it is searched for again next time.
        if (!this.elements.containsKey(token)) {
            for (ApprovalFormItem element : elements) {
                if (element != null) {
                    ApprovalOptionsModel options = element.getOptions();
                    if ((options != null)) {
                        if (token.equals(options.propertiesPosition())) {
                            this.elements.put(token, element);
                            value = elementValue(element);
                            return value;
                        }
                    }
                }
            }
            //默认值为0
            return "0";
        } else {
            // A cached token is read from the cached element, not from the collection passed in.
            ApprovalFormItem element = this.elements.get(token);
            value = elementValue(element);
        }

        return value;
    }

    /**
     * 取元素的值
     */
    public static String elementValue(ApprovalFormItem ele) {
        // number items give their String value, "" for any other value type and null for no value.
        // subform items give their sum as a plain string, or null. Other labels give "", which
        // evaluate treats as unvalued.
        String value = "";
        if (ele != null) {
            String type = ele.getLabel();
            if ("number".equals(type)) {
                Object val = ele.getValue();
                if (val != null) {
                    value = val instanceof String ? (String) val : "";
                } else {
                    value = null;
                }
            } else if ("subform".equals(type)) {
                BigDecimal total = ((SubformElement) ele).getSum();
                value = total == null ? null : total.toPlainString();
            }
        }
        return value;
    }

}
