/*
 * Renders one list that mixes question, user and article search results, with each row's card
 * class chosen by SearchItem.cardType. getView maps the type to a layout id and uses it as a tag
 * key. It reuses a recycled view only if the view holds a holder under that key; otherwise it
 * builds and tags the matching card. It then copies the item's model, search text and header and
 * "more" flags onto that card, and the caller decides those flags.
 */
package com.zaldetix.xy.search.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetix.xy.R;
import com.zaldetix.xy.article.model.ArticleModel;
import com.zaldetix.xy.base.ui.RemovableArrayAdapter;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.search.widget.ArticleSearchCardView;
import com.zaldetix.xy.search.widget.QuestionSearchCardView;
import com.zaldetix.xy.search.widget.UserSearchCardView;
import com.zaldetix.xy.user.model.UserModel;

import java.util.ArrayList;

class MixedSearchAdapter extends RemovableArrayAdapter<MixedSearchAdapter.SearchItem> {
    private final Context context;

    public MixedSearchAdapter(Context context, ArrayList<SearchItem> searchItems) {
        super(context, 0, searchItems);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MixedViewHolder viewHolder;
        SearchItem item = getItem(position);

        // 1: question, 2: user, 3: article
        int cardKey = 0;
        if (item.cardType == 1) {
            cardKey = R.layout.question_search_card;
        } else if (item.cardType == 2) {
            cardKey = R.layout.user_search_card;
        } else if (item.cardType == 3) {
            cardKey = R.layout.article_search_card;
        }

        // A recycled row built for another card type has no holder under this key, so it is
        // replaced rather than rebound; for example, a user row landing on a question position
        // returns null for getTag(question_search_card).
        if (view != null && view.getTag(cardKey) != null) {
            viewHolder = (MixedViewHolder) view.getTag(cardKey);
        } else {
            viewHolder = new MixedViewHolder();

            if (item.cardType == 1) {
                QuestionSearchCardView cardView = new QuestionSearchCardView(
                        context
                );
                view = cardView.getInnerView();
                viewHolder.questionCard = cardView;
            } else if (item.cardType == 2) {
                UserSearchCardView cardView = new UserSearchCardView(
                        context
                );
                view = cardView.getInnerView();
                viewHolder.userCard = cardView;
            } else if (item.cardType == 3) {
                ArticleSearchCardView cardView = new ArticleSearchCardView(
                        context
                );
                view = cardView.getInnerView();
                viewHolder.articleCard = cardView;
            }

            // Keying the tag by layout instead of using the plain tag is what lets the check above
            // tell card types apart.
            view.setTag(cardKey, viewHolder);
        }

        // 以下为绑定数据
        if (item.cardType == 1) {
            // The card inverts this flag, so the top divider shows only on a header row below
            // position 0, which separates a new section from earlier rows.
            viewHolder.questionCard.setFirstDividerLine(!item.showHeader || position == 0);

            viewHolder.questionCard.setInfo(item.question);
            viewHolder.questionCard.setSearchText(item.searchText);
            viewHolder.questionCard.showHeader(item.showHeader);
            viewHolder.questionCard.showMore(item.showMoreTop);
            viewHolder.questionCard.showMoreBottom(item.showMoreBottom);
            viewHolder.questionCard.setDividerLine(item.showHeader);
        } else if (item.cardType == 2) {
            viewHolder.userCard.setFirstDividerLine(!item.showHeader || position == 0);
            viewHolder.userCard.setInfo(item.user);
            viewHolder.userCard.setSearchText(item.searchText);
            viewHolder.userCard.setHeaderVisible(item.showHeader);
            viewHolder.userCard.setMoreVisible(item.showMoreTop);
            viewHolder.userCard.setMoreSpaceVisible(item.showMoreBottom);
            viewHolder.userCard.setDividerLine(item.showHeader);
        } else if (item.cardType == 3) {
            viewHolder.articleCard.setFirstDividerLine(!item.showHeader || position == 0);
            viewHolder.articleCard.setInfo(item.article);
            viewHolder.articleCard.setSearchText(item.searchText);
            viewHolder.articleCard.showHeader(item.showHeader);
            viewHolder.articleCard.showMore(item.showMoreTop);
            viewHolder.articleCard.showMoreBottom(item.showMoreBottom);
            viewHolder.articleCard.setDividerLine(item.showHeader);
        }

        return view;
    }

    /**
     * Only the field matching the row's card type is filled; the others stay null, and binding
     * reads only that one.
     */
    public static class MixedViewHolder {
        QuestionSearchCardView questionCard;
        UserSearchCardView userCard;
        ArticleSearchCardView articleCard;
    }

    /**
     * One row's data: cardType picks which of question, user or article is read, searchText goes
     * to the card for its "more" link, showHeader marks a section's first row, and showMoreTop and
     * showMoreBottom toggle the "more" link and the bottom spacing.
     */
    public static class SearchItem {
        public int cardType;
        public QuestionModel question;
        public UserModel user;
        public ArticleModel article;
        public String searchText;
        public boolean showHeader;
        public boolean showMoreTop;
        public boolean showMoreBottom;
    }
}
