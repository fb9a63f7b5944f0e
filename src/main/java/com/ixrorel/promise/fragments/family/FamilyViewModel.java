package com.ixrorel.promise.fragments.family;

import androidx.lifecycle.s_2;

import com.ixrorel.promise.beans.FamilyMemberBean;
import com.ixrorel.promise.library.BaseViewModel;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import java.util.List;

/**
 * Observable state for the family screens. Each field is created once, so observers reached
 * through the field and through its getter share the same instance.
 */
public class FamilyViewModel extends BaseViewModel {
    public s_2<Integer> errorCode = new s_2<>();
    public s_2<ChildDetailBean> childDetail = new s_2<>();

    public s_2<Integer> pageNo = new s_2<>();
    public s_2<FamilyMemberBean> selectedMember = new s_2<>();

    public s_2<Integer> loadState = new s_2<>();
    // 成员列表数据
    public s_2<List<FamilyMemberBean>> members = new s_2<>();

    public s_2<Boolean> loading = new s_2<>();

    public s_2<Integer> getErrorCode() {
        return errorCode;
    }

    public s_2<ChildDetailBean> getChildDetail() {
        return childDetail;
    }

    public s_2<Integer> getPageNo() {
        return pageNo;
    }

    public s_2<FamilyMemberBean> getSelectedMember() {
        return selectedMember;
    }

    public s_2<Integer> getLoadState() {
        return loadState;
    }

    public s_2<List<FamilyMemberBean>> getMembers() {
        return members;
    }

    public s_2<Boolean> getLoading() {
        return loading;
    }
}
