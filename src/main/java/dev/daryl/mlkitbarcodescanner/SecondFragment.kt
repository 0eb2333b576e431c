/*
 * Inflates FragmentSecondBinding and exposes it through binding only while the view exists.
 * onDestroyView drops the reference, because the fragment can outlive its view and would otherwise
 * keep the old views alive.
 */
package dev.daryl.mlkitbarcodescanner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import dev.daryl.mlkitbarcodescanner.databinding.FragmentSecondBinding

class SecondFragment : Fragment() {

    private var _binding: FragmentSecondBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment manager adds the returned root to container
        // itself.
        _binding = FragmentSecondBinding.inflate(inflater, container, false)
        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.buttonSecond.setOnClickListener {
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
