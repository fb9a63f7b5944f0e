/*
 * Holds the observable state of a family-member screen: an error code, a child's detail, a page
 * number, the selected member, a load state, the member list and a loading flag. Each field is a
 * public MutableLiveData created with no value, so observers receive nothing until some caller
 * sets it. Each getter returns the field's own instance, so reading the field directly or through
 * its getter gives the same object.
 */
package com.ixrorel.promise.fragments.family;

import androidx.lifecycle.MutableLiveData;

import com.ixrorel.promise.beans.FamilyMemberBean;
import com.ixrorel.promise.library.BaseViewModel;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import java.util.List;

public class FamilyViewModel extends BaseViewModel {
    public MutableLiveData<Integer> errorCode = new MutableLiveData<>();
    public MutableLiveData<ChildDetailBean> childDetail = new MutableLiveData<>();

    public MutableLiveData<Integer> pageNo = new MutableLiveData<>();
    public MutableLiveData<FamilyMemberBean> selectedMember = new MutableLiveData<>();

    public MutableLiveData<Integer> loadState = new MutableLiveData<>();
    // 成员列表数据
    public MutableLiveData<List<FamilyMemberBean>> members = new MutableLiveData<>();

    public MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public MutableLiveData<Integer> getErrorCode() {
        return errorCode;
    }

    public MutableLiveData<ChildDetailBean> getChildDetail() {
        return childDetail;
    }

    public MutableLiveData<Integer> getPageNo() {
        return pageNo;
    }

    public MutableLiveData<FamilyMemberBean> getSelectedMember() {
        return selectedMember;
    }

    public MutableLiveData<Integer> getLoadState() {
        return loadState;
    }

    public MutableLiveData<List<FamilyMemberBean>> getMembers() {
        return members;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }
}
