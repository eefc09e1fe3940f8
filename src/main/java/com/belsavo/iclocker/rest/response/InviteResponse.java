package com.belsavo.iclocker.rest.response;

import com.belsavo.iclocker.rest.InviteRequestItem;

import java.util.List;

public class InviteResponse extends Response {

    /**
     * The invites arrive under the key "data". Null when the body has none.
     */
    private List<InviteRequestItem> data;

    public List<InviteRequestItem> getData() {
        return data;
    }
}
