// The views of the layout workforce_subordinates_target_ach as Kotlin Android Extensions gave them to
// app.incentives.SubordinateTargetAchController (the compiler plugin is gone: see build-notes.md).
package kotlinx.android.synthetic.main.workforce_subordinates_target_ach.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pnikosis.materialishprogress.ProgressWheel
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

val View.subordinates_target_ach_list: RecyclerView get() = findViewById(R.id.subordinates_target_ach_list)
val View.headerView: TextView get() = findViewById(R.id.headerView)
val View.loadingWheel: ProgressWheel get() = findViewById(R.id.loadingWheel)
val View.loadingLayout: View get() = findViewById(R.id.loadingLayout)
