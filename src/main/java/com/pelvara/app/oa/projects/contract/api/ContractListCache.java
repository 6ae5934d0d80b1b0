/*
 * Keeps one shared in-memory copy of a contract list so that code elsewhere can look up a contract
 * by id without a request. getInstance creates the holder on first use, and setModels copies the
 * given elements into its own list. clear drops both the list and the instance, so the next
 * getInstance starts from an empty holder.
 */
package com.pelvara.app.oa.projects.contract.api;

import android.text.TextUtils;

import com.pelvara.app.oa.projects.contract.model.ContractModel;

import java.util.ArrayList;
import java.util.List;

public class ContractListCache {

    public static ContractListCache instance = null;

    public static ContractListCache getInstance(){
        if (instance == null){
            synchronized (ContractListCache.class){
                if (instance == null){
                    instance = new ContractListCache();
                }
            }
        }
        return instance;
    }

    private ContractListCache(){

    }

    public List<ContractModel> models = new ArrayList<>();

    public void setModels(List<ContractModel> data){
        if (models == null){
            models = new ArrayList<>();
        }
        models.clear();
        if (data != null){
            models.addAll(data);
        }
    }

    /**
     * The search stops at the first matching id and returns null for an empty id, an empty or
     * cleared list, or no match.
     */
    public ContractModel findModelById(String id){
        ContractModel result = null;
        if (TextUtils.isEmpty(id) || models == null || models.size() == 0){
            return result;
        }
        for (ContractModel model : models) {
            if (TextUtils.equals(model.id,id)){
                result = model;
                break;
            }
        }
        return result;
    }

    public void clear(){
        if (models != null){
            models.clear();
            models = null;
        }
        if (instance != null){
            instance = null;
        }
    }



}
