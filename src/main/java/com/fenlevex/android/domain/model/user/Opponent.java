/*
 * Opponent data kept in the ORMLite table "opponent" with id as primary key, and Serializable. As
 * an InvitationOpponent it reports its id, name and a one-entry social id list.
 */
package com.fenlevex.android.domain.model.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fenlevex.android.domain.model.invitation.InvitationOpponent;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Class for opponent.
 */
@DatabaseTable(tableName = "opponent")
public class Opponent implements Serializable, InvitationOpponent {

    @SuppressWarnings("UnusedDeclaration")
    private static final long serialVersionUID = -2790093016358703852L;

    @DatabaseField(id = true)
    public long id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String pic;
    @DatabaseField
    public int s;
    @DatabaseField
    public boolean bot;
    @DatabaseField
    public String socialId;

    @SuppressWarnings("unused")
    public Opponent() {
    }

    /**
     * The five-argument form leaves socialId null.
     */
    public Opponent(long id, String name, String pic, int s, boolean bot) {
        this(id, name, pic, s, bot, null);
    }

    public Opponent(long id, String name, String pic, int s, boolean bot, String socialId) {
        this.id = id;
        this.name = name;
        this.pic = pic;
        this.s = s;
        this.bot = bot;
        this.socialId = socialId;
    }

    /**
     * The primitive id is boxed, so this never returns null.
     */
    @Override public Long getFenlevexId() {
        return id;
    }

    /**
     * Always one element, even when socialId is null, in which case the list holds a single null.
     */
    @Override public List<String> getSocialIds() {
        return Collections.singletonList(socialId);
    }

    @Override public String getName() {
        return name;
    }
}
