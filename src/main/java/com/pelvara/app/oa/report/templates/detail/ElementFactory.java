/*
 * Picks the runtime element class from the model's mapped type, or returns null when the type
 * matches none of the eight cases, so callers must handle null. DATE and DATETIME both produce
 * DateTemplate. RADIO produces RadioElement, the single-choice form of the checkbox element.
 */
package com.pelvara.app.oa.report.templates.detail;

import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.templates.model.EType;

/*
  运行时报表元素模型工厂
 */
public class ElementFactory {
    public static ElementTemplate create(EModel model) {
        ElementTemplate element = null;
        switch (EType.map(model.getType())) {
            case TEXTAREA:
                element = new TextAreaElement(model);
                break;
            case CHECKBOX:
                element = new CheckboxElement(model);
                break;
            case NUMBER:
                element = new NumberElement(model);
                break;
            case DATE:
                element = new DateTemplate(model);
                break;
            case DATETIME:
                element = new DateTemplate(model);
                break;
            case AMOUNT:
                element = new AmountTemplate(model);
                break;
            case RADIO:
                element = new RadioElement(model);
                break;
            case SELECT:
                element = new SelectElement(model);
                break;
        }

        return element;
    }
}
