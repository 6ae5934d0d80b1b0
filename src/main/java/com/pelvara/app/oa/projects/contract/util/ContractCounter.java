/*
 * Holds one static int counter, starting at 0, shared across the whole process.
 */
package com.pelvara.app.oa.projects.contract.util;

public class ContractCounter {
    public static int count = 0;
}
