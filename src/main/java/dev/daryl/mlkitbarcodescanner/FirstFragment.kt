/*
 * A fragment that uses view binding. onCreateView inflates the binding and returns its root,
 * onViewCreated attaches an empty click handler to the first button, and onDestroyView drops the
 * binding.
 */
package dev.daryl.mlkitbarcodescanner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import dev.daryl.mlkitbarcodescanner.databinding.FragmentFirstBinding

class FirstFragment : Fragment() {

    private var _binding: FragmentFirstBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Passing false leaves attaching the view to the container to the fragment manager.
        _binding = FragmentFirstBinding.inflate(inflater, container, false)
        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.buttonFirst.setOnClickListener {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding frees the view tree while the fragment itself lives on; any later
        // use of binding throws.
        _binding = null
    }
}
