/*
 * Keeps one shared customer list, together with the index of the customer being shown, and pushes
 * each new list to registered observers. setCustomers replaces the list and hands every observer a
 * fresh copy. getCustomers also returns a copy, so callers never change the stored list. Three
 * loading flags guard paging: requestLoadMore sets one when the given index is near the end and
 * nothing is loading, and clearLoading resets all three.
 */
package com.pelvara.app.oa.crm.customer;

import com.pelvara.app.oa.crm.model.CustomerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * CRM模块客户信息集合管理类
 */
public class CustomerManager {

    /**
     * Index into customers of the current customer, set by setPosition; isCurrentCustomer returns
     * false when it is out of range.
     */
    private int position;
    private static CustomerManager instance = null;
    private List<CustomerObserver> observers;
    private List<CustomerModel> customers;

    boolean[] loadingFlags;

    private CustomerManager() {
        observers = new ArrayList<>();
        customers = new ArrayList<>();
        loadingFlags = new boolean[3];
    }

    public static CustomerManager getInstance() {
        if (instance == null) {
            synchronized (CustomerManager.class) {
                // Checked again inside the lock, so threads that passed the first check together
                // still create only one instance.
                if (instance == null) {
                    instance = new CustomerManager();
                }
            }
        }
        return instance;
    }

    public boolean isCurrentCustomer(long customerId) {
        if (position < 0 || position >= customers.size() || customers.get(position).getId() != customerId) {
            return false;
        }
        return true;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 设置当前显示加载更多
     *
     * @param position 当前对象在集合中的索引
     * @return 是否进行了加载更多请求
     */
    public boolean requestLoadMore(int position) {
        boolean result = false;
        // Uses the argument, not the stored position. With 20 customers, index 16 qualifies
        // because 16 >= 20 - 4, and it sets flag 16 % 3 = 1.
        if (position >= customers.size() - 4 && !isLoading()) {
            loadingFlags[position % 3] = true;
            result = true;
        }
        return result;
    }

    /**
     * 是否处于加载中
     */
    public boolean isLoading() {
        return loadingFlags[0] | loadingFlags[1] | loadingFlags[2];
    }

    /**
     * 清除加载状态
     */
    public void clearLoading() {
        loadingFlags[0] = false;
        loadingFlags[1] = false;
        loadingFlags[2] = false;
    }

    /**
     * 添加一个observer
     */
    public void addObserver(CustomerObserver observer) {
        // Observers are compared by identity, so adding the same observer twice keeps only one
        // entry.
        for (CustomerObserver o : observers) {
            if (o == observer) {
                return;
            }
        }
        observers.add(observer);
    }

    /**
     * 移除一个observer
     */
    public void removeObserver(CustomerObserver observer) {
        for (CustomerObserver o : observers) {
            if (o == observer) {
                // Stops right after removing, because continuing to iterate over the modified
                // ArrayList would throw.
                observers.remove(o);
                break;
            }
        }
    }

    /**
     * 设置当前客户列表
     */
    public void setCustomers(List<CustomerModel> list) {
        customers.clear();
        if (list != null) {
            customers.addAll(list);
        }
        for (CustomerObserver o : observers) {
            o.attainCustomers(getCustomers());
        }
    }

    /**
     * 获取当前客户列表
     */
    public List<CustomerModel> getCustomers() {
        List<CustomerModel> list = new ArrayList<>();
        list.addAll(customers);
        return list;
    }
}
