/*
 * Shows a patient's base profile. onCreate binds the layout, reads a Patient from the key_item
 * extra and requests that user's data through ApiService.patientBaseInfo. The success callback
 * then copies nine profile values into the bound TextViews. Without the extra, no request is made
 * and the views keep whatever the layout gives them.
 */
package io.znz.hospital.act;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultObject;
import com.eunut.widget.TopBar;
import com.jiuruys.app.R;

import io.znz.hospital.ApiService;
import io.znz.hospital.bean.Patient;
import io.znz.hospital.bean.Profile;

public class InfoActivity extends BaseActivity {

  @BindView(R.id.top_bar)
  TopBar mTopBar;
  @BindView(R.id.marital)
  TextView mMarital;
  @BindView(R.id.height)
  TextView mHeight;
  @BindView(R.id.weight)
  TextView mWeight;
  @BindView(R.id.allergy)
  TextView mAllergy;
  @BindView(R.id.history)
  TextView mHistory;
  @BindView(R.id.family)
  TextView mFamily;
  @BindView(R.id.inheritance)
  TextView mInheritance;
  @BindView(R.id.smoke)
  TextView mSmoke;
  @BindView(R.id.drink)
  TextView mDrink;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_info);
    // Binding has to happen before the request is subscribed, so that the callback finds the
    // TextView fields already assigned.
    ButterKnife.bind(this);
    Patient patient = getIntent().getParcelableExtra("key_item");
    if (patient != null) {
      FinalHttp.with(ApiService.class)
          .patientBaseInfo(patient.getUserId())
          .compose(FinalHttp.progress(false))
          .subscribe(new FinalHttp.Callback<ResultObject<Patient>>() {

            @Override public void onSuccess(ResultObject<Patient> result) {
              // Each profile getter feeds exactly one TextView, for example getMerry() fills the
              // marital field; the TopBar is not touched.
              Profile profile = result.getData().getProfile();
              mMarital.setText(profile.getMerry());
              mHeight.setText(profile.getHeight());
              mWeight.setText(profile.getWeight());
              mAllergy.setText(profile.getDrugAllergy());
              mHistory.setText(profile.getPassMedicalHistory());
              mFamily.setText(profile.getFamilyMedicalHistory());
              mInheritance.setText(profile.getGeneticHistory());
              mSmoke.setText(profile.getSmoke());
              mDrink.setText(profile.getDrink());
            }
          });
    }
  }
}
