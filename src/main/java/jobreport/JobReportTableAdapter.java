/*
 * Supplies the TableView library with cells, row headers, column headers and a corner view for a
 * job report, all built from one grid layout wrapped in CellViewHolder. Cells and row headers take
 * their colors and display text from each Label's own fields, resolved through a StringResolver.
 * Column headers and the corner show the label name with the theme's card style instead. The items
 * come from setAllItems, which the fragment calls, and the bind methods read them back through the
 * library's stored lists.
 */
package jobreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ToastUtils;

import io.aida.plato.models.Label;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import app.config.OrganisationLevel;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

/**
 * The type arguments are column header, row header and cell models, and all three are Label.
 */
public final class JobReportTableAdapter
        extends AbstractTableAdapter<Label, Label, Label> {
    private final LayoutInflater inflater;
    private final ThemeHelper themeHelper;
    /**
     * Passed to Label.getDisplayValue when cell and row-header text is rendered, and also when a
     * clicked cell is toasted.
     */
    private final StringResolver cellStyle;
    /**
     * The top-left label. It is only read when the library asks for the corner view.
     */
    private final Label cornerColumn;

    public JobReportTableAdapter(
            final @NonNull Context context, final @NonNull OrganisationLevel level, final @NonNull Label cornerColumn
    ) {
        super(context);

        this.cornerColumn = cornerColumn;
        LayoutInflater pInflater = LayoutInflater.from(context);
        this.inflater = pInflater;
        this.themeHelper = new ThemeHelper(context, level);
        this.cellStyle = new StringResolver(context, level);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(
            final @NonNull ViewGroup parent, final int viewType
    ) {
        View layout =
                this.inflater.inflate(
                        R.layout.job_report_excel_column_grid, parent,
                        false
                );
        // Cells, row headers and column headers all use this same layout and holder type. Only the
        // bind methods make them look different.
        return new CellViewHolder(layout);
    }

    @Override
    public int getCellItemViewType(final int cellItemViewType) {
        // Get the cell item view type by using cellItemViewType int
        // Depending on the cellItemViewType you should return the cell
        // item view type. This method is for allowing the multiple view
        // type support for CellRecyclerView's Adapter. Simply if you want
        // to make a list like - last name and first name - you can assign
        // assign a integer for each of them like 1 for last name 2 for
        //first name and you can use this integers as view type and
        // you can decide which view is appear in which parts.
        return 0;
    }

    /**
     * Inflated without a parent because the library places the corner view itself. It shows the
     * label name, not its display value.
     */
    @NonNull
    @Override
    public View onCreateCornerView() {
        View view =
                LayoutInflater.from(this.mContext)
                        .inflate(
                                R.layout.job_report_excel_column_grid, null
                        );
        TextView viewById = view.findViewById(R.id.value);
        viewById.setText(this.cornerColumn.getName());
        ThemeHelper themeHelper = this.themeHelper;
        List<TextView> asList = Arrays.asList(viewById);
        themeHelper.styleCard(
                view, asList, new ArrayList<>()
        );
        return view;
    }

    /**
     * The cell is read from mCellItems by row, then by column, and the passed model is ignored.
     * The two give the same Label only while mCellItems matches the lists given to setAllItems.
     */
    @Override
    public void onBindCellViewHolder(
            @NonNull AbstractViewHolder holder,
            @NonNull Object cellItemModel,
            final int columnPosition, final int rowPosition
    ) {
        CellViewHolder cellViewHolder = (CellViewHolder)holder;
        List<Label> list =
                this.mCellItems.get(rowPosition);
        Label cell = list.get(columnPosition);
        cellViewHolder.getCardView()
                .setBackgroundColor(
                        this.themeHelper.parseColor(
                                cell.getBackgroundColor()
                        )
                );
        // The text color comes from the label's getTextBackground value, and the card color from
        // getBackgroundColor. Both override the accent style applied when the holder was created.
        cellViewHolder.getValueView().setTextColor(this.themeHelper.parseColor(cell.getTextBackground()));

        cellViewHolder.getValueView()
                .setText(
                        cell.getDisplayValue(
                                this.cellStyle
                        )
                );
        // Storing the label lets a click on this holder toast the same value.
        cellViewHolder.setCellItem(cell);
    }


    /**
     * There is one row-header view type, so every row header is bound by the method below.
     */
    @Override
    public int getRowHeaderItemViewType(final int rowPosition) {
        return 0;
    }

    @Override
    public void onBindRowHeaderViewHolder(
            @NonNull AbstractViewHolder holder,
            @NonNull Object rowHeaderItemModel,
            final int rowPosition
    ) {
        CellViewHolder cellViewHolder = (CellViewHolder)holder;
        // Row headers are styled like cells, from the label's own colors and display value.
        Label cell = this.mRowHeaderItems.get(rowPosition);
        cellViewHolder.getCardView()
                .setBackgroundColor(
                        this.themeHelper.parseColor(
                                cell.getBackgroundColor()
                        )
                );
        cellViewHolder.getValueView().setTextColor(this.themeHelper.parseColor(cell.getTextBackground()));
        cellViewHolder.getValueView()
                .setText(
                        cell.getDisplayValue(
                                this.cellStyle
                        )
                );
        cellViewHolder.setCellItem(cell);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateRowHeaderViewHolder(
            @NonNull ViewGroup parent, final int viewType
    ) {
        View layout = this.inflater.inflate(R.layout.job_report_excel_column_grid, parent, false);
        return new CellViewHolder(layout);
    }

    @Override
    public int getColumnHeaderItemViewType(final int columnPosition) {
        // Get the column header item view type by using columnHeaderItemViewType int
        // Depending on the columnHeaderItemViewType you should return the column header
        // item view type. This method is for allowing the multiple view
        //  type support for RecyclerView's Adapter
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateColumnHeaderViewHolder(
            @NonNull ViewGroup parent, final int pViewType
    ) {
        View layout = this.inflater.inflate(R.layout.job_report_excel_column_grid, parent, false);
        return new CellViewHolder(layout);
    }

    @Override
    public void onBindColumnHeaderViewHolder(
            @NonNull AbstractViewHolder holder,
            @NonNull Object columnHeaderItemModel, final int columnPosition
    ) {
        CellViewHolder cellViewHolder = (CellViewHolder)holder;
        Label cell = mColumnHeaderItems.get(columnPosition);
        // Column headers show the raw name and are restyled with the plain card style, replacing
        // the per-label colors a recycled holder may carry.
        cellViewHolder.getValueView().setText(cell.getName());
        ThemeHelper themeHelper = this.themeHelper;
        View cellView = cellViewHolder.getCardView();
        List<TextView> asList = Arrays.asList(cellViewHolder.getValueView());
        themeHelper.styleCard(
                cellView, asList, new ArrayList<>()
        );
        cellViewHolder.setCellItem(cell);
    }


    /**
     * Wraps the grid layout's card and value views and remembers the label last bound to it.
     */
    public final class CellViewHolder extends AbstractViewHolder {
        private final View itemView;
        private final View cardView;
        private final TextView valueView;
        private Label cellItem;

        public CellViewHolder(View view) {
            super(view);
            this.itemView = view;
            this.cardView = view.findViewById(R.id.card);
            this.valueView = (TextView) view.findViewById(R.id.value);
            // Each new holder starts with the accent-text card style before any bind runs.
            styleCard();
            view.setOnClickListener((clicked -> {
                onCellClicked(this, JobReportTableAdapter.this, clicked);

            }));
        }

        private void onCellClicked(
                CellViewHolder holder, JobReportTableAdapter adapter,
                View clickedView
        ) {
            // A holder with no label bound yet ignores clicks. Once bound, a click shows the
            // label's display value as an error toast.
            if (holder.getCellItem() != null) {
                Context context = adapter.mContext;
                Label cellItem = holder.getCellItem();
                Objects.requireNonNull(cellItem);
                ToastUtils.showErrorToast(
                        context,
                        cellItem.getDisplayValue(
                                adapter.cellStyle
                        )
                );
            }
        }

        public final View getCardView() {
            return this.cardView;
        }

        public final Label getCellItem() {
            return this.cellItem;
        }

        public final TextView getValueView() {
            return this.valueView;
        }

        public final void setCellItem(Label cellItem) {
            this.cellItem = cellItem;
        }

        /**
         * Uses the outer adapter's theme helper, which is why this holder is an inner class and
         * not a static nested one.
         */
        public final void styleCard() {
            JobReportTableAdapter.this.themeHelper.styleCardWithAccentText(
                    this.cardView, Arrays.asList(this.valueView),
                    new ArrayList<>()
            );
        }
    }
}
