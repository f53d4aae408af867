/*
 * Answers TableView taps by showing the tapped label in an error toast, using the same cell and
 * header lists that the fragment gave the adapter. Cells and row headers show the resolved display
 * value, and column headers show the raw name. All long presses are ignored.
 */
package jobreport;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.listener.ITableViewListener;

import app.util.ToastUtils;

import io.aida.plato.models.Label;

import java.util.List;
import java.util.Objects;

/**
 * Built only after cornerColumn is set, which means the three lists were created too. So the null
 * checks below do not fail on that path.
 */
public final class ReportTableListener implements ITableViewListener {
    final List<List<Label>> cells;
    final JobReportFragment fragment;
    final List<Label> columnHeaders;
    final List<Label> rowHeaders;

    ReportTableListener(
            List<List<Label>> cellsValues, JobReportFragment pFragment,
            List<Label> pColumnHeaders,
            List<Label> pRowHeaders
    )
    {
        cells = cellsValues;
        fragment = pFragment;
        columnHeaders = pColumnHeaders;
        rowHeaders = pRowHeaders;
    }

    @Override
    public void onCellClicked(
            @NonNull RecyclerView.ViewHolder cellView, final int columnPosition,
            int rowPosition
    ) {
        Objects.requireNonNull(cells);
        // Rows are indexed first, as in the adapter, so the value matches the tapped cell.
        Label index = cells.get(rowPosition).get(columnPosition);
        ToastUtils.showErrorToast(
                fragment.getActivity(), index.getDisplayValue(JobReportFragment.stringResolverOf(fragment))
        );

    }

    @Override
    public void onRowHeaderLongPressed(
            @NonNull RecyclerView.ViewHolder rowHeaderView, final int row
    ) {
        // Do Nothing
    }

    @Override
    public void onColumnHeaderClicked(
            @NonNull RecyclerView.ViewHolder columnHeaderView, final int columnPosition
    ) {
        Objects.requireNonNull(columnHeaders);
        // Shows the name, not the display value, matching what the column header displays.
        Label index = columnHeaders.get(columnPosition);
        ToastUtils.showErrorToast(
                fragment.getActivity(), index.getName()
        );
    }

    @Override
    public void onCellLongPressed(@NonNull RecyclerView.ViewHolder cellView, int column, int row) {
        // Do Nothing
    }

    @Override
    public void onColumnHeaderLongPressed(
            @NonNull RecyclerView.ViewHolder columnHeaderView, final int column
    ) {
        // Do Nothing
    }

    @Override
    public void onRowHeaderClicked(
            @NonNull RecyclerView.ViewHolder rowHeaderView, final int rowPosition
    ) {
        Objects.requireNonNull(rowHeaders);
        // The footer's first label is the last row header, so tapping that row shows it too.
        Label index = rowHeaders.get(rowPosition);
        ToastUtils.showErrorToast(
                fragment.getActivity(), index.getDisplayValue(JobReportFragment.stringResolverOf(fragment))
        );
    }
}
